/*
 * Keeps a stack of BasePage objects and shows the top page's content view inside the NavBar's
 * inner layout. Push, animated push and replace each put one page on top, swap the layout's
 * children for that page's view, show the top bar and call onShown. Pop removes the top page and
 * shows the one below. The controller is the back button's listener, and neither popPage nor a
 * back click ever removes the bottom page of the stack.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.callback.ActionCallback;
import com.prilalix.xqd.R;

import java.util.Stack;

public class PageController implements View.OnClickListener
{

    private QDPayPluginActivity activity;
    /**
     * Holds BasePage objects; the top entry is the page on screen.
     */
    private Stack               pageStack;
    private NavBar              navBar;
    private LinearLayout        contentLayout;
    private View                contentView;
    private Button              titleButton;
    private Button              itemButton;

    public PageController(QDPayPluginActivity activity)
    {
        this.activity = activity;
        this.pageStack = new Stack();
        // The content layout and both buttons come from this NavBar, so it must be set before the
        // later setters run.
        setNavBar(new NavBar(activity));
        getNavBar().setBackListener(this);
        setContentLayout(getNavBar().getLinearLayout());
        // The whole NavBar is the controller's content view; page views live inside its inner
        // layout.
        setContentView(getNavBar());
        setTitleButton(getNavBar().getBtnBack());
        setItemButton(getNavBar().getBtnItem());
        // The title text goes on the back button.
        setTitle(activity.getString(R.string.qd_return));
    }

    public BasePage popPage()
    {
        return popPage(null);
    }

    public BasePage popPage(ActionCallback actionCallback)
    {
        // With one page or none left, nothing changes and null is returned. With pages A, B and C,
        // a pop returns C and shows B.
        if (!getPageStack().empty() && getPageStack().size() > 1)
        {
            BasePage page = (BasePage) getPageStack().pop();
            // This is always true after the size check above, since at least one page remains.
            if (getPageStack().size() > 0)
            {
                getContentLayout().removeAllViews();
                getContentLayout().addView(((BasePage) getPageStack().peek()).getContentView());
            }
            // The callback runs after the lower page's view is in place and before that page's
            // onShown.
            if (actionCallback != null)
                actionCallback.onDone();
            showCurrentPage();
            return page;
        }
        return null;
    }

    public void pushPage(BasePage page)
    {
        getPageStack().push(page);
        getContentLayout().removeAllViews();
        getContentLayout().addView(page.getContentView());
        setTopLayoutVisibility(View.VISIBLE);
        page.onShown();
    }

    public void pushPageAnimated(BasePage page)
    {
        getPageStack().push(page);
        getContentLayout().removeAllViews();
        // The animation is set before the new view is added, so the layout plays it when it draws
        // that view.
        getContentLayout().setAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_down_in));
        getContentLayout().addView(page.getContentView());
        setTopLayoutVisibility(View.VISIBLE);
        page.onShown();
    }

    public void replacePage(BasePage page)
    {
        // An empty stack is allowed here; the page is then pushed as the first one.
        if (!getPageStack().empty())
            getPageStack().pop();
        getPageStack().push(page);
        getContentLayout().removeAllViews();
        getContentLayout().addView(page.getContentView());
        setTopLayoutVisibility(View.VISIBLE);
        page.onShown();
    }

    /**
     * Only shows the top bar and calls onShown, without touching the layout; the stack must not be
     * empty, since peek throws on an empty Stack.
     */
    public void showCurrentPage()
    {
        ((BasePage) getPageStack().peek()).onShown();
        setTopLayoutVisibility(View.VISIBLE);
    }

    public void setTitle(String title)
    {
        getTitleButton().setText(title);
    }

    public void setTopLayoutVisibility(int visibility)
    {
        getNavBar().getTop_Layout().setVisibility(visibility);
    }

    @Override
    public void onClick(View view)
    {
        // A back click on the bottom page is ignored; otherwise the top page's onBack runs, which
        // by default pops it.
        if (this.pageStack.size() > 1)
            getCurrentPage().onBack();
    }

    public LinearLayout getContentLayout()
    {
        return this.contentLayout;
    }

    public View getContentView()
    {
        return this.contentView;
    }

    public BasePage getCurrentPage()
    {
        // Throws EmptyStackException when no page has been pushed.
        return (BasePage) this.pageStack.peek();
    }

    public Button getItemButton()
    {
        return this.itemButton;
    }

    public NavBar getNavBar()
    {
        return this.navBar;
    }

    public Stack getPageStack()
    {
        return this.pageStack;
    }

    public Button getTitleButton()
    {
        return this.titleButton;
    }

    public void setContentLayout(LinearLayout layout)
    {
        this.contentLayout = layout;
    }

    public void setContentView(View view)
    {
        this.contentView = view;
    }

    public void setItemButton(Button button)
    {
        this.itemButton = button;
    }

    public void setNavBar(NavBar navBar)
    {
        this.navBar = navBar;
    }

    public void setTitleButton(Button button)
    {
        this.titleButton = button;
    }
}
