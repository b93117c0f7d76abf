/*
 * Builds, through the nested Builder, a dialog with a close button, a cancel button, a push-ad
 * image and two tappable rows; each image or row opens a web page in GameWebViewActivity. create()
 * inflates the layout by name, wires the clicks and starts a background thread. That thread
 * fetches the ad link and image and hands them to the image view on the UI thread. getPushAdInfo
 * falls back to built-in link and image addresses when the server reply is unusable. openWebPage
 * wraps every target in a jump address, which carries the logged-in user's jump key when there is
 * one.
 */
package com.cyvolio.niux.mobilegame.sdk.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.ui.GameWebViewActivity;
import com.cyvolio.niux.mobilegame.sdk.util.http.HttpGetUtil;
import com.cyvolio.niux.mobilegame.sdk.vo.PushAdInfo;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class XLCancelDialog extends Dialog {

    /**
     * theme is a style resource id; Builder.create() passes the one it finds by the name "Dialog".
     */
    public XLCancelDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The context given here is used for resource lookups, for inflation and for starting the web
     * activity from click handlers, so those clicks use it long after create() returns.
     */
    public static class Builder {
        private Context context;
        private OnClickListener negativeButtonClickListener;
        private ImageView pushAdImageView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns the builder for chaining. The listener is read inside create(), so it must be
         * set before that call.
         */
        public Builder setNegativeButtonListener(OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public XLCancelDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int themeId = getResources().getIdentifier("Dialog", "style", getPackageName());
            final XLCancelDialog dialog = new XLCancelDialog(context, themeId);
            View layout = inflater.inflate(getResources().getIdentifier("dialog_normal_layout", "layout", getPackageName()), null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the dismiss button
            ImageView dialogBackBtn = layout.findViewById(getResources().getIdentifier("dialog_dismiss_btn", "id", getPackageName()));
            dialogBackBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // set the cancel button
            int cancelBtnId = getResources().getIdentifier("negativeButton", "id", getPackageName());
            // Without a listener the cancel button gets no click handler at all, so tapping it
            // does nothing and does not dismiss the dialog.
            if (null != negativeButtonClickListener) {
                ((Button) layout.findViewById(cancelBtnId)).setOnClickListener(new View.OnClickListener() {
                	@Override
                    public void onClick(View v) {
                        // The listener gets this dialog and BUTTON_NEGATIVE, and must dismiss the
                        // dialog itself if wanted.
                        negativeButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            
            pushAdImageView = layout.findViewById(getResources().getIdentifier("dialog_push_ad","id", 
            		getPackageName()));
            // The push ad and its image are fetched off the main thread; the ad view takes the link
            // and the image on the main thread once each arrives.
            new Thread() {
                @Override
                public void run() {
                    // When getPushAdInfo returns, both keys hold non-null values, either from the
                    // server or from the defaults.
                    Map<String, String> pushAdInfo = getPushAdInfo();
                    final String linkUrl = pushAdInfo.get("pushAdLinkUrl");
                    String imgUrl = pushAdInfo.get("pushAdImgUrl");

                    // The click handler is installed before the image download, so tapping the ad
                    // opens its page even if the image never loads.
                    pushAdImageView.post(new Runnable() {
                        public void run() {
                            pushAdImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openWebPage(linkUrl, "礼包");
                                }
                            });
                        }
                    });

                    // try-with-resources closes the stream. An IOException is only printed and
                    // leaves the image view as it was; if the data cannot be decoded, decodeStream
                    // yields null and the view is cleared.
                    try (InputStream in = new URL(imgUrl).openStream()) {
                        final Bitmap b = BitmapFactory.decodeStream(in);
                        pushAdImageView.post(new Runnable() {
                            public void run() {
                                pushAdImageView.setImageBitmap(b);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            
            
            LinearLayout giftPackMallLayout = layout.findViewById(getResources().getIdentifier
            		("dialog_giftpackage", "id",getPackageName()));
            giftPackMallLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Fixed target for the gift row; openWebPage wraps it in the jump address
					// before loading.
					String giftPackageUrl = "http://mall.portal.example/scoremall/gamegift/sdk/index.html?advno=201508271024314997";
					openWebPage(giftPackageUrl, "礼包");
					
				}
			});
            
            
            LinearLayout activityLayout = layout.findViewById(getResources().getIdentifier("dialog_activity", "id",
            		getPackageName()));
            activityLayout.setOnClickListener(new View.OnClickListener() {

            	@Override
            	public void onClick(View v) {
            		String activityUrl = "http://mall.portal.example/scoremall/activities/sdk_actlist.html?advno=201508170092944124";
            		openWebPage(activityUrl, "活动");
				}
			});
          
            dialog.setContentView(layout);
            return dialog;
        }
        
        /**
         * Requests the ad info with an empty query and returns a map holding pushAdLinkUrl and
         * pushAdImgUrl. Server values are used only when the status is 200, the JSON parses, rtn
         * is 0 and both keys are non-null. For example, a reply with rtn 1 returns the defaults
         * even if its data holds both keys. Any exception inside the try, such as a null response
         * or malformed JSON, also yields the defaults. The call blocks on the network, so it runs
         * on the background thread.
         */
        private Map<String, String> getPushAdInfo() {
            
            Map<String, String> retMap = new HashMap<String, String>();
            
            Map<String, String> queryMap = new HashMap<String, String>();
            final Map<String, String> pushAdInfo = new HashMap<String,String>();
            pushAdInfo.put("pushAdLinkUrl", "http://mall.portal.example/scoremall/gamecenter/");
            pushAdInfo.put("pushAdImgUrl", "http://img.portal.example/20151127/1448589675288.jpg");
            
            // This call sits outside the try, so an exception thrown by it is not caught here and
            // ends the background thread.
            HttpResponse response = HttpGetUtil.executeGet("http://api.portal.example/mobile/getSDKImageLink.do", queryMap);
            try {
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String responseString = EntityUtils.toString(response.getEntity());
                    Gson gson = new Gson();
                    PushAdInfo adResponse = gson.fromJson(responseString, PushAdInfo.class);
                    Map<String, String> data = new HashMap<String,String>();
                    if(adResponse != null &&adResponse.getRtn() == 0 
                            && adResponse.getData() != null 
                            && adResponse.getData().get("pushAdLinkUrl") != null 
                            && adResponse.getData().get("pushAdImgUrl") != null) {
                        data = adResponse.getData();
                        retMap.put("pushAdLinkUrl", data.get("pushAdLinkUrl"));
                        retMap.put("pushAdImgUrl", data.get("pushAdImgUrl"));
                        return retMap;
                    }
                }
                return pushAdInfo;
            } catch (Exception e) {
                return pushAdInfo;
            }
        }
        
        /**
         * Builds a jump address whose u1 parameter is the URL-encoded target; with a logged-in
         * user, the encoded jump key comes first as jump_key. The activity receives the address as
         * "loadurl" and the title as "loadtitle". FLAG_ACTIVITY_NEW_TASK lets the start succeed
         * even when context is not an Activity.
         */
        private void openWebPage(String url, String title) {
        	User user = NiuxMobileGame.getInstance().getLoginUser();
        	String scoreMallUrl = "";
        	if(null != user) {
        		scoreMallUrl = "https://jump.portal.example/jump/?jump_key=" + encodeParam(user.getJumpKey()) + "&u1=" + encodeParam(url);
        		
        	}else {
        		scoreMallUrl = "https://jump.portal.example/jump/?u1=" + encodeParam(url);
        	}
        	Intent navIntent = new Intent(context, GameWebViewActivity.class);
        	navIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	navIntent.putExtra("loadurl", scoreMallUrl);
        	navIntent.putExtra("loadtitle", title);
        	context.startActivity(navIntent);
        }

        /**
         * Null becomes an empty string, so a user without a jump key yields "jump_key=&u1=...".
         * Encoding is form-style UTF-8: for example "a b&c" becomes "a+b%26c". Every Java platform
         * must support UTF-8, so the rethrow is not expected to run.
         */
        private static String encodeParam(String value) {
            if (value == null) {
                return "";
            }
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Shortcuts that keep every by-name resource lookup on the builder's context.
         */
        private Resources getResources(){
            return context.getResources();
        }

        private String getPackageName(){
            return context.getPackageName();
        }
    }

}
