package org.renvimex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import java.util.Arrays;
import org.junit.Test;
import org.renvimex.background.PLC;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class ViewScreenTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runServices();
        main.getMyIntentFactory().openView("3_Main", "view");
        Intent next = shadowOf(main).getNextStartedActivity();
        svgActivity a = Robolectric.buildActivity(svgActivity.class, next).setup().get();
        for (int i = 0; i < 100 && !a.viewLoaded; i++) AppHost.run(50);
        ShadowWebView w = shadowOf((WebView) a.webView);
        System.out.println("BASE " + w.getLastLoadDataWithBaseURL().baseUrl);
        System.out.println(w.getLastLoadDataWithBaseURL().data);
        System.out.println("bound " + a.plcBound + " req " + Arrays.toString(AppHost.service(PLC.class).currentRequest.tagIds));
        System.out.println("width " + a.webView.getWidth() + "x" + a.webView.getHeight());
    }
}
