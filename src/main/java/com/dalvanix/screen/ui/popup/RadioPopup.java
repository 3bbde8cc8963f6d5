/*
 * A popup attached to an anchor view that lists strings as single-choice rows. setList,
 * setCurrentIndex and setOnItemClickListener fill public fields, and the inner adapter reads them
 * each time a row is bound. The row at currentIndex is bold, uses a different text color and shows
 * the selected icon. Tapping a row reports its position and text, then dismisses the popup.
 */
package com.dalvanix.screen.ui.popup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.common.base.adapter.OnItemClickListener;
import com.dalvanix.common.base.adapter.ViewHolder;
import com.dalvanix.screen.R;
import com.lxj.xpopup.core.AttachPopupView;

public class RadioPopup extends AttachPopupView {
    public String mString;
    public String[] mList;
    public OnItemClickListener<String> mListener;
    /**
     * This is the index into mList of the highlighted row. A value outside the list, such as -1,
     * highlights nothing.
     */
    public int currentIndex;

    public void setList(String[] list) {
        this.mList = list;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setOnItemClickListener(OnItemClickListener<String> listener) {
        this.mListener = listener;
    }

    public RadioPopup(Context context) {
        super(context);
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is an inner class, so it reads the popup's fields directly and needs no data
        // passed in.
        recyclerView.setAdapter(new RadioPopupAdapter());
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_radio;
    }

    public class RadioPopupAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_radio_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            TextView tv = (TextView) holder.getView(R.id.tv);
            tv.setTypeface(position == currentIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

            holder.setText(R.id.tv, mList[position]);
            holder.setImageResource(R.id.iv, currentIndex == position ? R.mipmap.selected : 0);
            holder.setTextColor(R.id.tv, currentIndex == position ? "#ffff6772" : "#ff333333");
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, the tap is ignored and the popup stays open.
                    // currentIndex is not updated here, so a caller who wants the new choice
                    // highlighted next time must set it again.
                    if (mListener != null) {
                        mListener.onClick(position, mList[position]);
                        dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of failing.
            return mList == null ? 0 : mList.length;
        }
    }

}
