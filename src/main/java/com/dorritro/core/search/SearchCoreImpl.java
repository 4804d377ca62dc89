/*
 * Serves search data to registered ISearchClient listeners: recent search keys kept in memory and
 * in HistorySearchPref, hot keys fetched once and cached, and keyword results fetched per call. No
 * method returns a value. Results reach clients, when they arrive at all, through notifyClients
 * calls that name the client callback. The history methods share mHisKeys, and each loads the
 * stored list first when the queue is empty, so the in-memory queue and the stored array stay in
 * step.
 */
package com.dorritro.core.search;

import com.google.gson.Gson;
import com.dorritro.core.AbstractBaseCore;
import com.dorritro.core.UriProvider;
import com.dorritro.core.search.gson.HotList;
import com.dorritro.core.search.gson.SearchResult;
import com.dorritro.framework.http.DefaultRequestParam;
import com.dorritro.framework.http.RequestError;
import com.dorritro.framework.http.RequestManager;
import com.dorritro.framework.http.ResponseCacheInfo;
import com.dorritro.framework.http.ResponseErrorListener;
import com.dorritro.framework.http.ResponseListener;
import com.dorritro.framework.http.UseCacheFirstCacheController;
import com.dorritro.framework.util.log.MLog;
import com.dorritro.framework.util.queue.LimitQueue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class SearchCoreImpl extends AbstractBaseCore implements ISearchCore {
    public static final int ERR_CODE = -1;
    public static final int SUCC_CODE = 0;
    /**
     * Server responses are JSON objects whose "status" field is compared to SUCC_CODE and whose
     * "data" object holds the payload that Gson parses.
     */
    public static final String CODE = "status";
    public static final String DATA = "data";
    /**
     * Hot keys cached for the life of this object; while the list stays empty, each
     * getHotSearchKeys call sends a new request.
     */
    private List<String> mHots = new ArrayList<String>();
    private static final int MAX_HIS_SEARCH_NUM = 15;
    /**
     * In-memory history, built with a limit of MAX_HIS_SEARCH_NUM; it starts empty and is filled
     * from HistorySearchPref on first use.
     */
    private Queue<String> mHisKeys = new LimitQueue<String>(MAX_HIS_SEARCH_NUM);
    private HistorySearchPref hisSearchPref = HistorySearchPref.instance();

    @Override
    public void getHistorySearchKeys() {
        // Loads persisted keys only while memory is empty; if nothing is stored, the load repeats
        // on each call.
        if(mHisKeys.isEmpty()) {
            List<String> his = hisSearchPref.loadArray();
            mHisKeys.addAll(his);
        }
        
        // Clients get a separate list, so changes they make do not reach mHisKeys.
        List<String> results = new ArrayList<String>();
        results.addAll(mHisKeys);
        notifyClients(ISearchClient.class,"onGetHistorySearchKeys", results);
    }

    @Override
    public void reqAssocSearch(String word) {
    }

    @Override
    public void clearHistorySearchKeys() {
        // Both the queue and the stored array are cleared, so a later lazy load does not bring old
        // keys back.
        mHisKeys.clear();
        hisSearchPref.clear();
    }

    @Override
    public void getHotSearchKeys() {
        // Once a fetch has filled mHots, later calls answer from memory without a request.
        if(mHots.isEmpty()) {
          //桌面搜索热词
            ResponseListener<String> successListener = new ResponseListener<String>() {

                @Override
                public void onResponse(String response, ResponseCacheInfo here) {
                    try {
                        JSONObject obj =  new JSONObject(response);
                        int statusCode = obj.getInt(CODE);
                        // A non-zero status or a JSONException leaves mHots unchanged and notifies
                        // no client, so a caller may get no callback at all.
                        if(SUCC_CODE == statusCode ) {
                            obj = obj.getJSONObject(DATA);
                            HotList queryResult = new Gson().fromJson(obj.toString(), HotList.class);
                            // Cleared before adding so a refetch replaces the cached words instead
                            // of appending to them.
                            mHots.clear();
                            mHots.addAll(queryResult.hotList);
                            notifyClients(ISearchClient.class,"onGetHotSearchKeys", mHots);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                }
                
            };
            
            ResponseErrorListener errorListener = new ResponseErrorListener() {
                @Override
                public void onErrorResponse( RequestError error ) {
                    
                    // A request error is only logged; no client callback follows.
                    MLog.error(this, "getMenuInfo onErrorResponse error = " + error);
                }
            };
            
            String url = UriProvider.ONLINE_SEARCH_HOT_REQ;
            DefaultRequestParam param = new DefaultRequestParam();
            param.put("api_key", UriProvider.APIKEY);
            param.put("partner", UriProvider.PARTNER);
            param.setCacheController( new UseCacheFirstCacheController());
            RequestManager.instance().submitStringQueryRequest(url, param, successListener, errorListener);  
        } else {
            notifyClients(ISearchClient.class,"onGetHotSearchKeys", mHots);
        }

    }
    
    
    /**
     * Every outcome notifies onGetKeyWordSearch with the key. Status 0 passes a parsed
     * SearchResult, while any other status, a JSONException or a request error passes a bare new
     * Object(), so clients must check the type of the second argument. key is final because the
     * listeners capture it.
     */
    @Override
    public void searchKeyWord(final String key) {
        MLog.info(this, "searchKeyWord:"+key);
        ResponseListener<String> successListener = new ResponseListener<String>() {

            @Override
            public void onResponse(String response, ResponseCacheInfo here) {
                MLog.info(this, "searchKeyWord onResponse response= "+response);
                try {
                    JSONObject obj =  new JSONObject(response);
                    int statusCode = obj.getInt(CODE);
                    if(SUCC_CODE == statusCode ) {
                        obj = obj.getJSONObject(DATA);
                        SearchResult data = new Gson().fromJson(obj.toString(), SearchResult.class);
                        notifyClients(ISearchClient.class,"onGetKeyWordSearch", key, data);
                    } else {
                        notifyClients(ISearchClient.class,"onGetKeyWordSearch", key, new Object());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyClients(ISearchClient.class,"onGetKeyWordSearch", key, new Object());
                }
                
            }
            
        };
        
        ResponseErrorListener errorListener = new ResponseErrorListener() {
            @Override
            public void onErrorResponse( RequestError error ) {
                
                MLog.error(this, "getMenuInfo onErrorResponse error = " + error);
                notifyClients(ISearchClient.class,"onGetKeyWordSearch", key, new Object());
            }
        };
        
        String url = UriProvider.ONLINE_SEARCH_KEY_WORD_REQ;
        DefaultRequestParam param = new DefaultRequestParam();
        param.put("api_key", UriProvider.APIKEY);
        param.put("partner", UriProvider.PARTNER);
        param.put("key", key);
        // Only the first page of results is requested.
        param.put("page", "1");
        param.setCacheController( new UseCacheFirstCacheController());
        RequestManager.instance().submitStringQueryRequest(url, param, successListener, errorListener);  
    }

    @Override
    public void saveSerachKey(final String key) {
        // Null or empty keys are ignored and nothing is written.
        if (key == null || key.isEmpty())
            return;
        // The stored history is loaded first, so the write below keeps it.
        if (mHisKeys.isEmpty())
            mHisKeys.addAll(hisSearchPref.loadArray());

        // A repeated key is removed and then offered again, so it moves to the tail: history [a,
        // b, c] saved with b becomes [a, c, b]. The whole queue is then written back to
        // HistorySearchPref.
        if (mHisKeys.contains(key))
            mHisKeys.remove(key);

        mHisKeys.offer(key);

        List<String> his = new ArrayList<String>();
        his.addAll(mHisKeys);
        hisSearchPref.saveArray(his);
    }

    @Override
    public void deleteSearchKey(String key) {
        if (key == null || key.isEmpty())
            return;
        if (mHisKeys.isEmpty())
            mHisKeys.addAll(hisSearchPref.loadArray());

        // The stored list is loaded first for the same reason as in saveSerachKey. A key that is
        // absent still leads to the stored array being rewritten unchanged.
        if (mHisKeys.contains(key))
            mHisKeys.remove(key);

        List<String> his = new ArrayList<String>();
        his.addAll(mHisKeys);
        hisSearchPref.saveArray(his);
    }
}
