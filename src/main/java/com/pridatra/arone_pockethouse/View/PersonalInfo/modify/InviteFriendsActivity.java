/*
 * Shows an invite screen whose three buttons share a fixed slogan, the app's download link and a
 * logo image to QQ, Sina Weibo or WeChat through the Umeng social SDK. onCreate binds the views,
 * attaches the click listeners, registers the QQ and WeChat handlers and then loads content for
 * each platform into the one mController. Because of that, each button only has to name its
 * platform when it calls directShare. mShareListener reports how each share ended as a toast, and
 * onActivityResult hands results from a platform's sign-in screen back to the SDK.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class InviteFriendsActivity extends Activity{

	private ImageButton invite_friend_back_btn;
	private RelativeLayout btn_invite_qq,btn_invite_weibo,btn_invite_weixin;	
	private TextView invite_friends_text;
	/**
	 * Text body used for all three platforms; the Sina content appends shareurl directly after it.
	 */
	private String sharecontent = "'口袋家居',助您打造梦想中的家。";
	private String shareurl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.pridatra.arone_pockethouse";

	
	 /**
	  * One social service shared by setShareContent, the three click listeners and
	  * onActivityResult; the content configured on it is what directShare later sends.
	  */
	 UMSocialService mController = UMServiceFactory.getUMSocialService("myshare");
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invitefriends);
		ApplicationConst.getInstance().addActivity(this);
		// initdata has to run before setOnclickListener, which attaches listeners to the views
		// initdata looks up; share content is set last, so it is in place before the first click.
		initdata();
		setOnclickListener();
		initSocialSDK();
		setShareContent();
	}
	
	private void initSocialSDK(){
		  String appId = "YOUR_QQ_APP_ID";
	      String appKey = "YOUR_QQ_APP_KEY";
		
	      // Registers QQ with the SDK, so that directShare with SHARE_MEDIA.QQ has a handler to
	      // use.
	      UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId,appKey);
	      qqSsoHandler.addToSocialSDK();	
	      
	      QZoneShareContent qzone = new QZoneShareContent();
	      
	      // 微信分享的一些东西
	      String weixinappId = "YOUR_WEIXIN_APP_ID";
	      String weixinappSecret = "YOUR_WEIXIN_APP_SECRET";
	      
	      // Registers WeChat the same way, so SHARE_MEDIA.WEIXIN has a handler.
	      UMWXHandler wxHandler = new UMWXHandler(this, weixinappId, weixinappSecret);
	      wxHandler.addToSocialSDK();	
	      
	}
	
	  private void setShareContent(){
			// Installs the Sina sign-on handler in the service config; onActivityResult later
			// looks handlers up in this same config.
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
		 
		    // Default text for the service; each setShareMedia call below then adds one platform's
		    // own content.
		    mController.setShareContent(sharecontent);		    
		    // One image built from the share_logo drawable is reused for all three platforms.
		    UMImage localImage = new UMImage(this,R.drawable.share_logo);	    
		    // 微信平台分享
		    WeiXinShareContent weixinContent = new WeiXinShareContent();
		    weixinContent.setShareContent(sharecontent);
		    weixinContent.setTargetUrl(shareurl);
		    weixinContent.setShareMedia(localImage);
		    mController.setShareMedia(weixinContent);
		    // qq平台分享
		    QQShareContent qqShareContent = new QQShareContent();
		    qqShareContent.setShareContent(sharecontent);
		    qqShareContent.setShareMedia(localImage);
		    qqShareContent.setTargetUrl(shareurl);
		    mController.setShareMedia(qqShareContent);    
		    // 新浪微博分享，链接附在文字后
		    SinaShareContent sinaContent = new SinaShareContent();
		    // Sina content gets no target URL, so the link is joined onto the text instead: the
		    // slogan followed at once by the download link.
		    sinaContent.setShareContent(sharecontent+shareurl);
		    sinaContent.setShareMedia(localImage);
		    mController.setShareMedia(sinaContent);
		    	
		} 
	
	
	private void initdata(){
		invite_friend_back_btn = (ImageButton) findViewById(R.id.invite_friend_back_btn);
		invite_friends_text = (TextView) findViewById(R.id.invite_friends_text);
		invite_friends_text.setText("快邀请您的小伙伴来玩耍吧><!");
		btn_invite_qq = (RelativeLayout) findViewById(R.id.invite_qq);
		btn_invite_weibo = (RelativeLayout) findViewById(R.id.invite_weibo);
		btn_invite_weixin = (RelativeLayout) findViewById(R.id.invite_weixin);
	}
	/* 设置点击事件 */
	private void setOnclickListener(){
		
		invite_friend_back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		btn_invite_qq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			        SHARE_MEDIA platform = SHARE_MEDIA.QQ;
			        // Sends the QQ content configured in setShareContent; the result arrives in
			        // mShareListener.
			        mController.directShare(InviteFriendsActivity.this,platform,mShareListener);

			   
			}
		});
		btn_invite_weibo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SHARE_MEDIA platform = SHARE_MEDIA.SINA ;;
			    // Same flow for Sina Weibo, using the text with the link appended.
			    mController.directShare(InviteFriendsActivity.this,platform,mShareListener);
				
			}
		});
		
		btn_invite_weixin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
                mController.directShare(InviteFriendsActivity.this,platform,mShareListener);

				
			}
		});

			      
	}


	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}
	
	 /**
     * 分享结果回调，提示分享成功或失败
     */
    SnsPostListener mShareListener = new SnsPostListener() {

		// Nothing is shown when a share starts; only onComplete reports to the user.
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			// A status code of 200 counts as success; any other code is appended to the failure
			// text so the user can see it.
			if (stCode == 200) {
				Toast.makeText(InviteFriendsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(InviteFriendsActivity.this, "分享失败 : error code : " + stCode, Toast.LENGTH_SHORT).show();
			}
		}

    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Asks the config for a handler keyed by resultCode. When one is found, it gets the
    	// request code, result code and data so the SDK can finish sign-in; otherwise the result
    	// only goes to super.
    	UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(resultCode) ;
    	if(ssoHandler != null){
    	   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    	 }
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
}
