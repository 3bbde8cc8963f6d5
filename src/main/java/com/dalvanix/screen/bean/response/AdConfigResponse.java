/*
 * Response wrapper whose value holds a list of ad slot models.
 */
package com.dalvanix.screen.bean.response;

import com.dalvanix.ad_core.base.AdSlotModel;

import java.util.List;

public class AdConfigResponse {
    public List<AdSlotModel> value;
}
