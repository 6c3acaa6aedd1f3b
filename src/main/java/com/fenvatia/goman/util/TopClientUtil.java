/*
 * Converts a commodity's item id into a mobile click URL through the TOP client's convert API and
 * reports the result asynchronously to a TopCallback. The type given to getTopUrl is passed back
 * unchanged with every callback, and whenever no converted URL is available the commodity's own
 * URL is delivered instead.
 */
package com.fenvatia.goman.util;

import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.TopParameters;
import com.taobao.top.android.api.ApiError;
import com.taobao.top.android.api.TopApiListener;
import com.fenvatia.goman.model.Commodity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopClientUtil {

	private TopAndroidClient client;
	private TopCallback topCallback;

	public TopClientUtil(TopCallback callback) {
		client = TopAndroidClient.getAndroidClientByAppKey("YOUR_APP_KEY");
		topCallback = callback;
	}

	public void getTopUrl(final Commodity commodity, final int type) {
		// 设置需要调用的API接口
		TopParameters params = new TopParameters();
		params.setMethod("taobao.taobaoke.widget.items.convert");
		params.addFields("click_url");
		params.addParam("num_iids", commodity.getTaobaoCommodityId());
		params.addParam("is_mobile", "true");
		// 调用api接口
		client.api(params, null, new TopApiListener() {
			@Override
			public void onComplete(JSONObject result) {
				String url = null;
				try {
					JSONArray itemlist = (JSONArray) ((JSONObject) ((JSONObject) result.get("taobaoke_widget_items_convert_response"))
							.get("taobaoke_items")).get("taobaoke_item");
					// If several items come back, the last one's click_url wins.
					for (int i = 0; i < itemlist.length(); i++) {
						JSONObject itemInfo = (JSONObject) itemlist.get(i);
						url = itemInfo.getString("click_url");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A JSON error or a missing field leaves url null, so the commodity URL is used.
				if (StringUtil.isEmpty(url)) {
					url = commodity.getUrl();
				}
				topCallback.callBackUrl(url, type);
			}

			@Override
			public void onError(ApiError error) {
				// On an API error or exception the msg argument is the commodity's own URL, not an
				// error text.
				topCallback.callBackError(commodity.getUrl(), type);
			}

			@Override
			public void onException(Exception e) {
				topCallback.callBackError(commodity.getUrl(), type);
			}
		}, true);
	}

	public interface TopCallback {

		public void callBackUrl(String url, int type);

		public void callBackError(String msg, int type);
	}

}
