/*
 * Wraps a MyWebView in the generic pull-to-refresh container so the page can be pulled down at its
 * top or pulled up at its bottom. The base class obtains the view through createRefreshableView,
 * which also keeps it in a field that getRefreshableView returns. Each constructor, after super
 * returns, installs the shared listener and a chrome client whose progress callback ends the
 * refresh once loading reaches 100. A refresh started by a pull therefore stays active until the
 * page has finished loading.
 */
package com.pridatra.arone_pockethouse.utils.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.pridatra.arone_pockethouse.utils.MyWebView;

@SuppressWarnings("deprecation")
public class PullToRefreshWebview extends PullToRefreshBase<MyWebView> {

    // 下拉和上拉的监听
    private static final OnRefreshListener<MyWebView> onRefreshListener =
            new OnRefreshListener<MyWebView>() {

                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<MyWebView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<MyWebView> refreshView) {
                }
            };
    private AbsListView.OnScrollListener mScrollListener;
    // webview当前对象
    private MyWebView webView;
    private final WebChromeClient mWebChromeClient = new WebChromeClient() {

        // 页面加载完成后结束刷新
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress runs from 0 to 100, and only the final value ends the refresh indicator.
            if (progress == 100) {
                onRefreshComplete();
            }
        }

    };

    public PullToRefreshWebview(Context context) {
        super(context);
        setOnRefreshListener(onRefreshListener);
        mRefreshableView.setWebChromeClient(mWebChromeClient);
    }

    public PullToRefreshWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(onRefreshListener);
        mRefreshableView.setWebChromeClient(mWebChromeClient);
    }

    public PullToRefreshWebview(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        setOnRefreshListener(onRefreshListener);
        mRefreshableView.setWebChromeClient(mWebChromeClient);
    }

    @Override
    protected MyWebView createRefreshableView(Context context,
                                              AttributeSet attrs) {
        webView = new MyWebView(context, attrs);
        return webView;
    }

    @Override
    public MyWebView getRefreshableView() {
        return webView;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
    }

    /**
     * 是否滑到webview头部
     */
    @Override
    protected boolean isReadyForPullDown() {
        return mRefreshableView.getScrollY() == 0;
    }

    // 是否滑到webview底部
    @Override
    protected boolean isReadyForPullUp() {
        // Content height is in page units, so it is multiplied by the scale to get view pixels
        // before the comparison. Example: content 1000, scale 1.5, view height 800 and scrollY 700
        // give 1500 − 800 − 700 = 0, so pull-up is allowed. At scrollY 600 the remainder is 100,
        // and pull-up is not allowed.
        return Math.floor(mRefreshableView.getContentHeight() * mRefreshableView.getScale())
                - mRefreshableView.getHeight()
                - mRefreshableView.getScrollY() <= 0;
    }
}
