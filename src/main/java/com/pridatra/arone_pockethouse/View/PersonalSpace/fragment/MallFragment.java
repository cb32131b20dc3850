/*
 * Shows the shop's mall page for the app's current city in a pull-to-refresh WebView, with
 * JavaScript enabled and a JavaScriptinterface that the page reaches under the name "android".
 * onCreateView reads the city id from ApplicationConst and loads URL_MALL with that id appended. A
 * local broadcast of Const.PLANCITY_ACTION can then carry a new "cityid", and the page reloads for
 * that city. The receiver is registered in onCreateView and unregistered in onDestroyView, so each
 * created view has exactly one registration.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment;

import java.util.List;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.Interface.CityInterface;
import com.pridatra.arone_pockethouse.Interface.JavaScriptinterface;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshWebview;

/*
 * 首页第二栏：商城网页，城市随方案栏选的城市变化
 * */
public class MallFragment extends Fragment {
	/**
	 * The city id is appended as a plain number, so city 5 loads "...mall?cityID=5".
	 */
	public static final String URL_MALL = "https://shop.example/apiv2/eshop/mall?cityID=";
	private View MallView;
	private PullToRefreshWebview mall_webview;
	private WebView webView;
	// 商品收藏(购物车)图标，JavaScriptinterface更新它
	public View store;
	/**
	 * Holds the city last loaded, so a broadcast without a city can fall back to it.
	 */
	private int cityid;
	@SuppressWarnings("unused")
	private List<CityInterface> searchInterface;

	public MallFragment() {}

	/**
	 * When the system recreates the fragment, it uses only the no-argument constructor, so
	 * searchInterface is then null.
	 */
	public MallFragment(List<CityInterface> searchInterface) {
		this.searchInterface = searchInterface;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MallView = inflater.inflate(R.layout.fragment_mall, container, false);
		store = MallView.findViewById(R.id.store);
		mall_webview = (PullToRefreshWebview) MallView.findViewById(R.id.mall_webview);
		webView = mall_webview.getRefreshableView();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// 商城以外的链接交给浏览器，不在带JavaScriptinterface的页面里打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load shop pages itself; any other link is
				// handed to an outside app through ACTION_VIEW.
				if (url.startsWith("https://shop.example/")) {
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
		webView.addJavascriptInterface(new JavaScriptinterface(this, getActivity()), "android");
		cityid = ((ApplicationConst) getActivity().getApplicationContext()).getCityid();
		webView.loadUrl(URL_MALL + cityid);
		// 方案栏换城市时重新加载
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cityReceiver, new IntentFilter(Const.PLANCITY_ACTION));
		return MallView;
	}

	private BroadcastReceiver cityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If the broadcast has no "cityid" extra, the current city is kept and the same page
			// simply reloads.
			cityid = intent.getIntExtra("cityid", cityid);
			webView.loadUrl(URL_MALL + cityid);
		}
	};

	@Override
	public void onDestroyView() {
		// This removes the registration made in onCreateView; if it stayed, a city broadcast would
		// still call loadUrl on the WebView of a view that is gone.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cityReceiver);
		super.onDestroyView();
	}
}
