/*
 * Tests BaseDelegateAdapter and its ViewHolder. The first test subclasses the adapter with an item
 * layout and a convert method, adds it to a DelegateAdapter on a VirtualLayoutManager, and reads
 * back the text of the rendered rows in order. The second test checks that ViewHolder.setImage
 * with an empty url clears the image, and that an image load still pending when the url is
 * replaced never lands.
 */
package com.dalvanix;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.dalvanix.common.base.adapter.BaseDelegateAdapter;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.screen.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class BaseDelegateAdapterTest extends AppTestBase {

    @Test
    public void callersSubclassShowsItsItemsInAVirtualLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        DelegateAdapter delegate = new DelegateAdapter(layoutManager);
        list.setAdapter(delegate);
        activity.setContentView(list);

        // The subclass supplies only the item layout and the binding; convert receives the adapter
        // position, so the first row reads "0. 720P".
        BaseDelegateAdapter<String> names = new BaseDelegateAdapter<String>(new LinearLayoutHelper()) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                holder.setText(R.id.tv, position + ". " + item);
            }

            @Override
            public int inflaterLayout() {
                return R.layout.popup_radio_item;
            }
        };
        names.setData(Arrays.asList("720P", "1080P", "1440P"));
        delegate.addAdapter(names);
        // Running the looper lets the RecyclerView measure and lay out; the check expects all
        // three rows on screen as children, in order.
        AppHost.run(100);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        assertEquals(Arrays.asList("0. 720P", "1. 1080P", "2. 1440P"), shown);
    }

    @Test
    public void itemWithAnEmptyUrlShowsNoEarlierItemsImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout item = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        // The holder finds the image by id, so any id works; R.id.tv is reused because only one
        // view is needed.
        image.setId(R.id.tv);
        item.addView(image, 100, 100);
        activity.setContentView(item);
        ViewHolder holder = new ViewHolder(item);
        // An android.resource url to an app mipmap, so the image loads from the app's own
        // resources.
        String url = "android.resource://" + activity.getPackageName() + "/" + R.mipmap.fhd;

        holder.setImage(R.id.tv, url);
        // Polls up to 50 times in 100 ms steps, so at most 5 s of looper time, until a drawable
        // appears.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            AppHost.run(100);
        }
        assertNotNull(image.getDrawable());
        holder.setImage(R.id.tv, "");
        assertNull(image.getDrawable());
        // a load still pending when the holder is bound again does not land
        holder.setImage(R.id.tv, url).setImage(R.id.tv, "");
        // Two seconds of looper time is long enough that a pending load would have landed if it
        // were going to.
        AppHost.run(2000);
        assertNull(image.getDrawable());
    }
}
