/*
 * Wraps the Umeng social SDK for third-party login and sharing. Either initLoginController or
 * initShareController must run first, because each one creates the mController used by every later
 * call and registers the QQ, WeChat and Sina handlers; sharing also registers QZone and WeChat
 * moments. Login runs oauthLogin, then the SDK's authorization, then getPlatformInfo, and finally
 * hands the profile map to the listener. The progress dialog is shared across those stages.
 * mContext must be an Activity, because the handlers cast it.
 */
package com.evmelio.android.yidianhui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.Map;

/**
 * 友盟封装
 */
public class UmSocializeComponent {

    /**
     * This must be an Activity: initUmHandler casts it for the QQ and QZone handlers, and a plain
     * Context would throw ClassCastException.
     */
    private Context mContext;
    private UMSocialService mController;
    /**
     * Shared by the authorization and profile callbacks; each onStart dismisses any dialog still
     * showing before creating a new one.
     */
    private XProgressDialog progressDialog;
    private OauthLoginListener oauthLoginListener ;//登陆回调接口

    public UMSocialService getmController() {
        return mController;
    }

    public UmSocializeComponent(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 初始化登陆
     * 默认
     */
    public void initLoginController(){
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        initUmHandler(false);//不带朋友圈
    }

    /**
     * 初始化分享
     * 默认
     */
    public void initShareController(){
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        // Limits the share targets to WeChat, WeChat moments, QZone and Sina.
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA);
        initUmHandler(true);//带朋友圈
    }
    /**
     * 注册输出平台方法
     */
    private void initUmHandler(boolean isShare){
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        UMWXHandler wxHandler = new UMWXHandler(mContext,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        if(isShare){
            //QQ空间
            QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) mContext,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
            qZoneSsoHandler.addToSocialSDK();
            //微信朋友圈
            UMWXHandler wxCircleHandler = new UMWXHandler(mContext, "YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.addToSocialSDK();
        }
    }

    /**
     * 登陆
     * @param media
     */
    public void oauthLogin(final SHARE_MEDIA media){
        // After authorization succeeds the user's profile is fetched next; the dialog opened in
        // onStart is closed on error or cancel, or replaced when the profile fetch starts.
        mController.doOauthVerify(mContext, media, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                if(progressDialog != null && progressDialog.isShow()){
                    progressDialog.dismissProgress();
                }
                progressDialog = new XProgressDialog(mContext,mContext.getString(R.string.xlistview_header_hint_loading));
                progressDialog.setCancelable(true);
                progressDialog.showProgress();
            }
            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
                progressDialog.dismissProgress();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // The dialog is left open here; getPlatformInfo's onStart replaces it with its
                // own.
                getPlatformInfo(media);
            }
            @Override
            public void onCancel(SHARE_MEDIA platform) {
                progressDialog.dismissProgress();
                Toast.makeText(mContext, "操作取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取用户的信息
     * @param media
     */
    private void getPlatformInfo(final SHARE_MEDIA media){
        mController.getPlatformInfo(mContext, media, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
                if(progressDialog != null && progressDialog.isShow()){
                    progressDialog.dismissProgress();
                }
                progressDialog = new XProgressDialog(mContext,mContext.getString(R.string.xlistview_header_hint_loading));
                progressDialog.setCancelable(true);
                progressDialog.showProgress();
            }

            @Override
            public void onComplete(int status, Map<String,Object> info) {
                // Only status 200 with a non-null map reaches the listener, and only for WeChat,
                // Sina or QQ; any other status shows the code in a toast.
                if(status == 200 && info != null){
                    if(media == SHARE_MEDIA.WEIXIN){
                        if(oauthLoginListener != null){
                            oauthLoginListener.weixinOauthSuccess(info);
                        }
                    }
                    if(media == SHARE_MEDIA.SINA){
                        if(oauthLoginListener != null){
                            oauthLoginListener.weixinOauthSuccess(info);
                        }
                    }
                    if(media == SHARE_MEDIA.QQ){
                        if(oauthLoginListener != null){
                            oauthLoginListener.weixinOauthSuccess(info);
                        }
                    }
                } else {
                    Toast.makeText(mContext,"发生错误："+status,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 分享参数
     * @param imageUrl
     * @param content
     * @param title
     */
    public void componentShareParams(String imageUrl,String content,String title,String url){
        // A single image object is shared by all four platform contents.
        UMImage urlImage = new UMImage(mContext,imageUrl);

        // Each platform gets its own content object registered through setShareMedia; the moments
        // entry uses the content text as its title.
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        //设置朋友圈title
        circleMedia.setTitle(content);
        circleMedia.setTargetUrl(url);
        circleMedia.setShareImage(urlImage);
        mController.setShareMedia(circleMedia);
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareMedia(urlImage);
        mController.setShareMedia(weixinContent);
        //设置QQ空间分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(content);
        qzone.setTargetUrl(url);
        qzone.setTitle(title);
        qzone.setShareMedia(urlImage);
        mController.setShareMedia(qzone);
        //设置QQ分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(content);
        qqShareContent.setTitle(title);
        qqShareContent.setShareMedia(urlImage);
        qqShareContent.setTargetUrl(url);
        mController.setShareMedia(qqShareContent);
    }
    public interface OauthLoginListener {
        void weixinOauthSuccess(Map<String,Object> map);//微信第三方登陆成功回调
        void sinaOauthSuccess(Map<String,Object> map);//微博登陆成功回调
        void qqOauthSuccess(Map<String,Object> map);//qq登陆成功回调
    }
    /**
     * Does nothing when no dialog has been created yet.
     */
    public void dismissDialog(){
        if(progressDialog != null){
            progressDialog.dismissProgress();
        }
    }
    /**
     * May be left unset; every callback checks for null before calling it.
     */
    public void setOauthLoginListener(OauthLoginListener oauthLoginListener) {
        this.oauthLoginListener = oauthLoginListener;
    }
}
