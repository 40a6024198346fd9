package com.welrimex.ymcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouteActivityTest {

    private Intent follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = ApplicationProvider.getApplicationContext().getPackageManager().resolveActivity(view, 0);
        // The link must resolve to the router itself, not merely to some activity in the app.
        assertEquals(DeepLinkRouteActivity.class.getName(), info.activityInfo.name);
        DeepLinkRouteActivity route = Robolectric.buildActivity(DeepLinkRouteActivity.class, view).setup().get();
        assertTrue(route.isFinishing());
        return shadowOf(route).getNextStartedActivity();
    }

    @Test
    public void skinLinkOpensSkinGetterWithName() {
        // The path segment after the host becomes the username extra.
        Intent next = follow("ymcbox://skinget.tool/Steve");
        assertEquals(SkinGetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Steve", next.getStringExtra("username"));
    }

    @Test
    public void serverLinkOpensServerInfoWithIpAndPort() {
        // The path is split into ip and port at a hyphen.
        Intent next = follow("ymcbox://serverinfo.tool/play.example.net-19132");
        assertEquals(ServerInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("play.example.net", next.getStringExtra("ip"));
        assertEquals("19132", next.getStringExtra("port"));
        // The host here contains a hyphen too, so the port must be taken after the last hyphen and
        // not the first.
        next = follow("ymcbox://serverinfo.tool/mc-1.example.net-19133");
        assertEquals("mc-1.example.net", next.getStringExtra("ip"));
        assertEquals("19133", next.getStringExtra("port"));
    }

    @Test
    public void unknownHostOpensNothing() {
        // The router is started directly with a host it does not handle. It must start nothing and
        // still finish.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("ymcbox://other.tool/x"));
        DeepLinkRouteActivity route = Robolectric.buildActivity(DeepLinkRouteActivity.class, view).setup().get();
        assertNull(shadowOf(route).getNextStartedActivity());
        assertTrue(route.isFinishing());
    }
}
