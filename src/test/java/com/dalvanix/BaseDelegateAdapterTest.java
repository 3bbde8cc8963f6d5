package com.dalvanix;

import android.app.Activity;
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
        AppHost.run(100);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        assertEquals(Arrays.asList("0. 720P", "1. 1080P", "2. 1440P"), shown);
    }
}
