package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's share entity. The app only receives it in
 * SnsPostListener.onComplete and reads nothing from it.
 */
public class SocializeEntity {
}
