/*
 * Click callback receiving an item's position and data, returning a Boolean.
 */
package com.dalvanix.common.base.adapter;

public interface OnItemClickListener<T> {
    public Boolean onClick(int posion, T data);
}
