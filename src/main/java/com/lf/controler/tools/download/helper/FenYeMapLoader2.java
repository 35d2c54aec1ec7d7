package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A paged NetLoader: one page set per LoadParam object (a caller that makes a new LoadParam, even
 * with the same parameters, starts its own page set from the first page and asks the server).
 * loadResource(p) asks for p's next page with the page index and size under the names of
 * getPageIndexNameOnWeb()/getPageCountNameOnWeb(); the items of the reply's "data" array are
 * added to get(p). A page with fewer items than the page size is the last one (isReachBottom).
 * Each page is broadcast on getAction() with every request parameter (so every LoadParam
 * parameter) as an extra.
 */
public abstract class FenYeMapLoader2<T> extends NetLoader {

	private static final int DEFAULT_PAGE_COUNT = 20;

	private int mPageCount = DEFAULT_PAGE_COUNT;
	private int mStartIndex = 0;
	/** 0: the page index is the offset of the page's first item; 1: the page number. */
	private int mStartMethod = 0;

	/** Keyed by the caller's LoadParam object (LoadParam keeps Object's equals); dropped with it. */
	private final Map<LoadParam, PageSet<T>> mPageSets = new WeakHashMap<LoadParam, PageSet<T>>();
	private final LoadParam mDefaultParam = new LoadParam();
	/** The LoadParam of the last page request (get() reads its items). */
	private LoadParam mLastParam = mDefaultParam;

	/** The pages loaded for one LoadParam. */
	private static class PageSet<T> {
		final ArrayList<T> items = new ArrayList<T>();
		int pages;
		boolean reachBottom;
		EnumLoadingStatus status = EnumLoadingStatus.UnLoad;
		/** The page request whose reply is awaited (older replies are dropped). */
		PageRequest waiting;
	}

	/**
	 * One page request: the caller's LoadParam, a copy of its parameters, its page set and whether
	 * it starts the set anew.
	 */
	private static class PageRequest {
		final LoadParam owner;
		final LoadParam param;
		final PageSet<?> set;
		final boolean restart;

		PageRequest(LoadParam owner, LoadParam param, PageSet<?> set, boolean restart) {
			this.owner = owner;
			this.param = param;
			this.set = set;
			this.restart = restart;
		}
	}

	public FenYeMapLoader2(Context context) {
		super(context);
	}

	/** Loads the next page for p (nothing while one is loading or after the last page). */
	public void loadResource(LoadParam p) {
		PageSet<T> set = pageSet(p);
		if (set.status == EnumLoadingStatus.Loading || set.reachBottom) {
			return;
		}
		requestPage(p, set, false);
	}

	/** Loads p's first page again; it replaces p's items when it arrives. */
	public void refreshResource(LoadParam p) {
		requestPage(p, pageSet(p), true);
	}

	/** p's items so far (never null; the same list while p's page set lives). */
	public ArrayList<T> get(LoadParam p) {
		return pageSet(p).items;
	}

	public boolean isReachBottom(LoadParam p) {
		PageSet<T> set = mPageSets.get(p);
		return set != null && set.reachBottom;
	}

	public EnumLoadingStatus getLoadingStatus(LoadParam p) {
		PageSet<T> set = mPageSets.get(p);
		return set == null ? EnumLoadingStatus.UnLoad : set.status;
	}

	/** Drops p's page set. */
	public void release(LoadParam p) {
		mPageSets.remove(p);
	}

	public void loadResource() {
		loadResource(mDefaultParam);
	}

	public void refreshResource() {
		refreshResource(mDefaultParam);
	}

	/** The items of the LoadParam last loaded (the default one while none was given). */
	public ArrayList<T> get() {
		return get(mLastParam);
	}

	/** Items per page. */
	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
	}

	/** The page index of the first page. */
	public void setStartIndex(int startIndex) {
		mStartIndex = startIndex;
	}

	/** 0 (default): the page index counts items (offset); 1: it counts pages. */
	public void setStartMethod(int startMethod) {
		mStartMethod = startMethod;
	}

	protected String getPageIndexNameOnWeb() {
		return "start_page";
	}

	protected String getPageCountNameOnWeb() {
		return "size";
	}

	/** Makes one item; by default Gson fills the loader's item type. null drops the item. */
	@SuppressWarnings("unchecked")
	public T onParseBean(JSONObject item) {
		Type type = itemType();
		if (!(type instanceof Class) && !(type instanceof ParameterizedType)) {
			return null;
		}
		try {
			return (T) new Gson().fromJson(item.toString(), type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** {"status":"ok","data":[...]} (a "null" data is an empty page); else the reply's message. */
	protected Result<ArrayList<T>> onParse(String body) {
		Result<ArrayList<T>> result = new Result<ArrayList<T>>();
		result.mBean = new ArrayList<T>();
		try {
			JSONObject root = new JSONObject(body);
			if ("ok".equals(root.getString("status"))) {
				if (!"null".equals(root.optString("data", "null"))) {
					JSONArray array = root.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						T bean = onParseBean(array.getJSONObject(i));
						if (bean != null) {
							result.mBean.add(bean);
						}
					}
				}
				result.mIsSuccess = true;
			} else {
				result.mIsSuccess = false;
				result.mMessage = root.optString("message", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.mIsSuccess = false;
			result.mMessage = e.toString();
		}
		return result;
	}

	/** Called after a page's items were added to get(p). */
	protected void onDataRefresh(LoadParam p, ArrayList<T> newItems, Object... args) {
	}

	/** args[0]: the request parameters, args[1]: the page request (from NetLoader.request). */
	@SuppressWarnings("unchecked")
	@Override
	public String parse(String body, Object... args) {
		Result<ArrayList<T>> result = onParse(body);
		if (!result.mIsSuccess) {
			return result.mMessage;
		}
		ArrayList<T> newItems = result.mBean == null ? new ArrayList<T>() : result.mBean;
		if (args.length > 1 && args[1] instanceof PageRequest) {
			PageRequest request = (PageRequest) args[1];
			PageSet<T> set = (PageSet<T>) request.set;
			if (request.restart) {
				set.items.clear();
				set.pages = 0;
			}
			set.items.addAll(newItems);
			set.pages++;
			set.reachBottom = itemCount(body, newItems.size()) < mPageCount;
			onDataRefresh(request.owner, newItems, args);
		}
		return "OK";
	}

	@Override
	public void release() {
		super.release();
		mPageSets.clear();
		mLastParam = mDefaultParam;
	}

	@Override
	boolean isCurrent(Object tag) {
		if (!(tag instanceof PageRequest)) {
			return true;
		}
		PageRequest request = (PageRequest) tag;
		return request.set.waiting == request && mPageSets.get(request.owner) == request.set;
	}

	@Override
	void onRequestOver(Object tag, boolean success) {
		if (tag instanceof PageRequest) {
			PageSet<?> set = ((PageRequest) tag).set;
			set.waiting = null;
			set.status = success ? EnumLoadingStatus.LoadSuccess : EnumLoadingStatus.LoadFail;
		}
	}

	private void requestPage(LoadParam p, PageSet<T> set, boolean restart) {
		// A copy: the caller may change its LoadParam while the page is on its way.
		LoadParam param = new LoadParam(p);
		int pages = restart ? 0 : set.pages;
		int index = mStartMethod == 1 ? mStartIndex + pages : mStartIndex + pages * mPageCount;
		HashMap<String, String> get = new HashMap<String, String>(param.getParams());
		get.put(getPageIndexNameOnWeb(), String.valueOf(index));
		get.put(getPageCountNameOnWeb(), String.valueOf(mPageCount));
		HashMap<String, String> post = param.getPostParams().isEmpty() ? null : param.getPostParams();
		PageRequest request = new PageRequest(p, param, set, restart);
		mLastParam = p;
		set.waiting = request;
		set.status = EnumLoadingStatus.Loading;
		request(get, post, restart, request);
	}

	private PageSet<T> pageSet(LoadParam p) {
		PageSet<T> set = mPageSets.get(p);
		if (set == null) {
			set = new PageSet<T>();
			mPageSets.put(p, set);
		}
		return set;
	}

	/** The number of items in the reply's data array (before items were dropped), else fallback. */
	private static int itemCount(String body, int fallback) {
		try {
			JSONArray array = new JSONObject(body).optJSONArray("data");
			return array == null ? fallback : array.length();
		} catch (Exception e) {
			return fallback;
		}
	}

	/** The type the subclass gave for T (followed through generic subclasses), or null. */
	private Type itemType() {
		HashMap<TypeVariable<?>, Type> bound = new HashMap<TypeVariable<?>, Type>();
		Class<?> cls = getClass();
		while (cls != null && cls != FenYeMapLoader2.class) {
			Type sup = cls.getGenericSuperclass();
			Class<?> raw = cls.getSuperclass();
			if (sup instanceof ParameterizedType) {
				Type[] args = ((ParameterizedType) sup).getActualTypeArguments();
				TypeVariable<?>[] vars = raw.getTypeParameters();
				for (int i = 0; i < vars.length && i < args.length; i++) {
					Type arg = args[i];
					while (arg instanceof TypeVariable && bound.containsKey(arg)) {
						arg = bound.get(arg);
					}
					bound.put(vars[i], arg);
				}
			}
			cls = raw;
		}
		TypeVariable<?> t = FenYeMapLoader2.class.getTypeParameters()[0];
		return bound.get(t);
	}
}
