/*
 * Top navigation bar inflated from a layout. It exposes its back button, right button, logo, top
 * layout and an inner LinearLayout that PageController uses as the page content area. The back
 * button starts with a forwarding listener and is later given the back listener directly; both
 * buttons start invisible.
 */
package com.prilalix.qdpayplugin.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prilalix.xqd.R;

/**
 * 
 * 支付插件顶部导航栏控件
 */

public class NavBar extends LinearLayout
{

    private Button             backButton;
    private View               navView;
    private LinearLayout       linearLayout;
    private String             packageName;
    private RelativeLayout     topLayout;
    private Button             rightButton;
    private ImageView          logoView;
    /**
     * Package-private so NavBackClickListener can read it.
     */
    OnClickListener            backListener;

    public NavBar(Context context)
    {
        super(context);
        this.packageName = context.getPackageName();
        // 清除所有组件
        removeAllViews();

        this.navView = LayoutInflater.from(context).inflate(R.layout.payplugin_nav_layout, null);
        addView(this.navView);
        this.backButton = ((Button) this.navView.findViewById(R.id.nav_btn_back));
        this.rightButton = ((Button) this.navView.findViewById(R.id.nav_btn_right));
        // PageController places each page's content view inside this inner layout.
        this.setLinearLayout(((LinearLayout) this.navView.findViewById(R.id.nav_linearlayout3)));
        this.topLayout = ((RelativeLayout) this.navView.findViewById(R.id.top_layout));
        this.logoView = ((ImageView) this.navView.findViewById(R.id.nav_logo));
        // Forwards clicks to backListener, which stays null until setBackListener runs.
        this.getBtnBack().setOnClickListener(new NavBackClickListener(this));

        // 默认返回键及右键隐藏
        backButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);

    }

    public Button getBtnBack()
    {
        return this.backButton;
    }

    public Button getBtnItem()
    {
        return this.rightButton;
    }

    public LinearLayout getLinearLayout()
    {
        return this.linearLayout;
    }

    public ImageView getLogo_title()
    {
        return this.logoView;
    }

    public RelativeLayout getTop_Layout()
    {
        return this.topLayout;
    }

    public void setBackListener(OnClickListener listener)
    {
        this.backListener = listener;
        // Installs the listener straight on the button, replacing the forwarder, and also keeps it
        // for NavBackClickListener.
        this.backButton.setOnClickListener(this.backListener);
    }

    public void setLinearLayout(LinearLayout layout)
    {
        this.linearLayout = layout;
    }

}
