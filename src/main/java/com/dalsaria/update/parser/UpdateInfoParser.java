/*
 * Turns an encoded update-check response into an UpdateInfo. The raw text is decoded by
 * ResponseDecoder and parsed as a JSON object, and its top-level keys are copied onto UpdateInfo.
 * The nested market entry is read as a string, parsed again into a DangbeimarketBean and attached
 * to the result. Any failure leaves through rethrow unchanged.
 */
package com.dalsaria.update.parser;

import com.dalsaria.update.bean.UpdateInfo;
import com.dalsaria.update.util.Logger;
import com.dalsaria.update.util.ResponseDecoder;

import org.json.JSONObject;

public class UpdateInfoParser extends Parser<UpdateInfo>
{
	public UpdateInfo parse(String rawJson)
	{
		try
		{
			Logger.debug("rawJson:" + rawJson);
			String ret = ResponseDecoder.decode(rawJson);
			Logger.debug("ret:" + ret);
			UpdateInfo data = new UpdateInfo();
			UpdateInfo.DangbeimarketBean bean = new UpdateInfo.DangbeimarketBean();
			JSONObject o = new JSONObject(ret);
			// optString gives the nested object's JSON text, or "" when the key is missing. For ""
			// the next line throws a JSONException, so the whole parse fails.
			String dbmarket = o.optString("dangbeimarket");
			JSONObject market = new JSONObject(dbmarket);
			data.setAppkey(o.optString("appkey"));
			data.setCode(o.optString("code"));
			data.setChannel(o.optString("channel"));
			data.setUpdate(o.optString("update"));
			data.setDbscDownurl(o.optString("dbsc_downurl"));
			data.setDetailUrl(o.optString("detail_url"));
			data.setAppName(o.optString("app_name"));
			data.setNewVersion(o.optString("new_version"));
			data.setApkUrl(o.optString("apk_url"));
			data.setSize(o.optString("size"));
			data.setUpdateLog(o.optString("update_log"));
			data.setUpdateMdl(o.optString("update_mdl"));
			data.setIsMktUpt(o.optString("is_mkt_upt"));
			data.setFromdb(o.optString("fromdb"));
			data.setUpdateTime(o.optString("update_time"));
			data.setAppid(o.optString("appid"));
			data.setReurl(o.optString("reurl"));
			data.setReurl2(o.optString("reurl2"));
			data.setMd5v(o.optString("md5v"));
			data.setAppico(o.optString("appico"));
			// optInt yields 0 when content_length is missing or not numeric.
			data.setContentLength(o.optInt("content_length"));

			bean.setDbscDownurl(market.optString("dbsc_downurl"));
			bean.setAppid(market.optString("appid"));
			bean.setReurl(market.optString("reurl"));
			bean.setReurl2(market.optString("reurl2"));
			bean.setContentLength(market.optInt("content_length"));
			bean.setMd5v(market.optString("md5v"));
			bean.setDbpackage(market.optString("dbpackage"));
			data.setDangbeimarketBean(bean);
			return data;
		} catch (Throwable tr)
		{
			// rethrow never returns. The throw keyword only tells the compiler that this path ends
			// here.
			throw rethrow(tr);
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast is erased at runtime, so the original throwable, checked or not, propagates
		// with its own type.
		throw (T) thrown;
	}
}
