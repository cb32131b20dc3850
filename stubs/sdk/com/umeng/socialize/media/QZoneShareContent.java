package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social SDK's QZone share content. The app only constructs one and
 * never hands it on, so it holds nothing.
 */
public class QZoneShareContent {
}
