/*
 * RecyclerView holder whose chainable setters find child views by id through a per-holder cache.
 * They set text, visibility, images, backgrounds or colours on those views. Images load through
 * Glide, optionally with placeholder, error and empty images. The adapter stores the bound
 * position with setIndex before each bind, so handlers can read it later.
 */
package com.dalvanix.common.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ViewHolder extends RecyclerView.ViewHolder {
  /**
   * Holds the position from the most recent bind until the next one.
   */
  public int  mIndex;

    /**
     * Cache of child views keyed by view id, filled lazily by getView.
     */
    private SparseArray<View> mViews;

    public ViewHolder(View itemView) {
        super(itemView);
        mViews =new SparseArray<>();
    }

    /**
     * 设置条目位置属性
     */
    public void setIndex(int index){
        mIndex =index;

    }

    /**
     * 获取条目索引
     */
    public int getIndex(){
        return mIndex;
    }

    /**
     * 获取条目对应的上下文
     */
    public Context getContext(){
        return itemView.getContext();
    }

    public ViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        if (view != null) {
            // Null or empty text sets an empty string, so a recycled row never keeps its old text.
            if(TextUtils.isEmpty(value)){
                view.setText("");
            }else {
                view.setText(value);
            }
        }
        return this;
    }

    public ViewHolder setText(int viewId, int strId) {
        // The resolved string goes through the CharSequence setter, so an empty resource string
        // also clears the view.
        String stringById = itemView.getContext().getResources().getString(strId);
        setText(viewId, stringById);
        return this;
    }

    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A null lookup result is stored too, so for a missing id the lookup simply repeats on the
        // next call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the view, or the assignment at the
        // call site throws ClassCastException.
        return (T) view;
    }

    /**
     * The id must exist in the item layout; unlike setText, there is no null check.
     */
    public ViewHolder setViewVisibility(int viewId, int visible) {
        getView(viewId).setVisibility(visible);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resourceId) {
        ImageView view = getView(viewId);
        view.setImageResource(resourceId);
        return this;
    }

    public ViewHolder setImage(int viewId, String url) {

        ImageView imageView = getView(viewId);
        // An empty url clears the image and any load still pending, so a recycled holder shows
        // no earlier item's picture.
        if(TextUtils.isEmpty(url)){
            Glide.with(imageView.getContext()).clear(imageView);
            return this;
        }

        Glide.with(imageView.getContext()).load(url).into(imageView);
        return this;
    }

    public ViewHolder setImage(int viewId, String url,int defaultImgId) {
        // One image serves as placeholder, error and empty image.
        setImage( viewId,  url, defaultImgId,defaultImgId,defaultImgId) ;
        return this;
    }

    /**
     * For a non-empty url, the placeholder shows while loading and errorImgId replaces it if the
     * load fails.
     */
    public ViewHolder setImage(int viewId, String url,int defaultImgId,int errorImgId,int emptyImgId){
        ImageView imageView = getView(viewId);
        // An empty url loads nothing: a load still pending for a recycled holder is cleared and the
        // empty image is set directly.
        if(TextUtils.isEmpty(url)){//如果url 为空就直接置为空图片
            Glide.with(imageView.getContext()).clear(imageView);
            imageView.setImageResource(emptyImgId);
            return this;
        }
        // 使用RequestOptions来设置占位图和错误图
        RequestOptions options = new RequestOptions()
                .placeholder(defaultImgId)  // 占位图
                .fallback(emptyImgId)    // url为null时的图
                .error(errorImgId);              // 加载失败图

        // 使用Glide加载图片
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
        return this;
    }

    public ViewHolder setBackgroundResource(int viewId, int resourceId) {
        View view = getView(viewId);
        view.setBackgroundResource(resourceId);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int resourceId) {
        View view = getView(viewId);
        // Views that are not TextViews are skipped. resourceId is a colour resource resolved
        // through the item's resources.
        if(view instanceof TextView){
            ((TextView) view).setTextColor(itemView.getContext().getResources().getColor(resourceId));
        }

        return this;
    }

    public ViewHolder setTextColor(int viewId, String color){
        View view = getView(viewId);
        // Color.parseColor takes forms like #RRGGBB, #AARRGGBB or a colour name, and throws
        // IllegalArgumentException for anything else.
        if(view instanceof TextView){
            ((TextView) view).setTextColor(Color.parseColor(color));
        }

        return this;
    }

    public void setOnIntemClickListener(View.OnClickListener listener){
        // The listener is set on the whole item view, not on a child.
        itemView.setOnClickListener(listener);
    }

    public void setOnIntemLongClickListener(View.OnLongClickListener longClickListener){
        itemView.setOnLongClickListener(longClickListener);
    }
}
