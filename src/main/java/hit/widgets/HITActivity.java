/*
 * Gives the app's screens a shared life cycle and a shared exit. Subclasses supply a layout and
 * two setup steps, which onCreate runs in a fixed order. They set the two animation fields before
 * the screen finishes. They can also open the store on one app or on the publisher's list.
 */
package hit.widgets;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base screen: onCreate sets getLayout() as the content, then calls onGetView() to look up the
 * views and onSetUpView() to fill them. exit_anim_in and exit_anim_out are the transition played
 * when the screen finishes.
 */
public abstract class HITActivity extends FragmentActivity {
    private static final String PUBLISHER = "Zennora";

    protected int exit_anim_in;
    protected int exit_anim_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set first, because onGetView looks views up by id and finds nothing
        // before the layout exists.
        setContentView(getLayout());
        onGetView();
        onSetUpView(savedInstanceState);
    }

    public abstract int getLayout();

    public abstract void onGetView();

    public abstract void onSetUpView(Bundle savedInstanceState);

    public View findView(int id) {
        return findViewById(id);
    }

    /**
     * Back leaves the screen, root of its task or not.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that the pair applies to this exit; fields left at 0 mean
        // no animation.
        overridePendingTransition(exit_anim_in, exit_anim_out);
    }

    /**
     * Opens the store's list of the publisher's apps.
     */
    public void moreApp() {
        openStore("market://search?q=pub:" + PUBLISHER,
                "https://play.google.com/store/search?q=pub:" + PUBLISHER);
    }

    public void viewGooglePlay(String packageName) {
        openStore("market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * Opens the store app, or the store's web page where no store app is installed.
     */
    private void openStore(String appUri, String webUri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)));
        } catch (ActivityNotFoundException e) {
            // The web fallback is not wrapped in a try, so if nothing can open it either, the
            // exception reaches the caller.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }
}
