/*
 * Base for vlayout delegate adapters. It holds an item list and the layout helper given at
 * construction, inflates the subclass layout for each holder, and passes holder, item and position
 * to convert. The list starts null and is created lazily by the mutators, and getItemCount treats
 * null as empty. None of the mutators calls a notify method.
 */
package com.dalvanix.common.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDelegateAdapter<T> extends DelegateAdapter.Adapter<ViewHolder> {


    protected List<T> mDatas;
    private LayoutHelper mLayoutHelper;

    public BaseDelegateAdapter( LayoutHelper layoutHelper) {
        this.mLayoutHelper = layoutHelper;
    }

    @Override
    public LayoutHelper  onCreateLayoutHelper() {
        return mLayoutHelper;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The index is set before convert so binding code and click handlers can read it from the
        // holder.
        holder.setIndex(position);
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; parent only
        // supplies layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(inflaterLayout(), parent, false);
        return new ViewHolder(itemView);
    }


    /**
     * 数据个数
     */
    @Override
    public int getItemCount() {
        if (mDatas == null) {
            return 0;
        }
        return mDatas.size();
    }

    /**
     * 绑定数据使用
     */
    public abstract void convert(ViewHolder holder, T item, int position);

    public abstract int inflaterLayout();

    /**
     * ==========================对数据进行操作=======================
     */

    public void  addData(T data) {
        if (mDatas == null) {
            mDatas = new ArrayList();
        }
        mDatas.add(data);
    }

    /**
     * datas must not be null here, unlike setData, which treats null as empty.
     */
    public void  addData(List<T> datas) {
        if (mDatas == null) {
            mDatas = new ArrayList();
        }
        mDatas.addAll(datas);

    }

    public void setData(List<T> datas) {
        if (mDatas == null) {
            mDatas = new ArrayList();
        }

        // Copies into the adapter's own list, so later changes to the caller's list don't reach
        // the adapter.
        mDatas.clear();

        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    public void  setData(T data) {
        if (mDatas == null) {
            mDatas = new ArrayList();
        }
        mDatas.clear();
        mDatas.add(data);
    }

    public void clear() {
        if (mDatas == null) {
            mDatas = new ArrayList();
        }
        mDatas.clear();
    }


    public void  remove(int posion) {

        if (mDatas == null || mDatas.size() <= 0) {
            return;
        }
        // Positions at or past the end are ignored; for example, size 3 with position 3 does
        // nothing.
        if (posion >= mDatas.size()) {
            return;
        }
        mDatas.remove(posion);

    }

    public List<T> getAllData() {
        if (mDatas == null) {
            return new ArrayList<>();
        }
        // Returns the live list, so edits to it change the adapter data. When no list exists yet,
        // a fresh empty list is returned but not stored.
        return mDatas;
    }

    public T getData(int posion) {
        return mDatas.get(posion);
    }

}
