/*
 * Resolves Android resource ids at run time from a resource name by reflecting on the nested
 * classes of the generated R class of one fixed package, rather than referring to R constants at
 * compile time. Each public method lazily loads one nested class, such as R$layout, and caches it
 * in a static field. It then passes that class and the name to format, which reads the matching
 * public static int field. A name with no matching field yields -1, while a nested class that
 * cannot be loaded makes format throw IllegalArgumentException.
 */
package com.fentalix.tool;

import android.content.Context;

public class MyR {
	/**
	 * Ids are always read from this package's R class, whatever context is passed in.
	 */
	private static final String PACKAGE_NAME="com.lf.coupon";

	/**
	 * Cache of loaded nested R classes, one per resource type, filled on first use by the method
	 * of the same name and never cleared; a field stays null after a failed load, so the load is
	 * tried again on the next call.
	 */
	private static Class<?> attr;
	private static Class<?> bool;
	private static Class<?> integer;
	private static Class<?> dimen;
	private static Class<?> anim;
	private static Class<?> id;
	private static Class<?> drawable;
	private static Class<?> layout;
	private static Class<?> style;
	private static Class<?> string;
	private static Class<?> array;
	private static Class<?> raw;
	private static Class<?> color;
	private static Class<?> xml;
	private static Class<?> menu;

	/**
	 * 获取到资源中attr.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int attr(Context context, String name) {
		// Class.forName runs only while the cache is null, so after one successful load later
		// calls go straight to the field lookup.
		if (attr == null)
			try {
				attr = Class.forName(PACKAGE_NAME + ".R$attr");
			} catch (ClassNotFoundException e) {
				// A failed load only prints the trace and leaves attr null, so format below throws
				// IllegalArgumentException instead of returning an id.
				e.printStackTrace();
			}
		return format(attr, name);
	}

	/**
	 * 获取到资源中bool.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int bool(Context context, String name) {
		if (bool == null)
			try {
				bool = Class.forName(PACKAGE_NAME + ".R$bool");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		// Same lazy load and lookup as attr, against the nested class R$bool.
		return format(bool, name);
	}

	/**
	 * 获取到资源中integer.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int integer(Context context, String name) {
		if (integer == null)
			try {
				integer = Class.forName(PACKAGE_NAME + ".R$integer");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		return format(integer, name);
	}

	/**
	 * 获取到资源中dimen.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int dimen(Context context, String name) {
		if (dimen == null)
			try {
				dimen = Class.forName(PACKAGE_NAME + ".R$dimen");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		return format(dimen, name);
	}

	/**
	 * 获取到资源中anim.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int anim(Context context, String name) {
		if (anim == null)
			try {
				anim = Class.forName(PACKAGE_NAME + ".R$anim");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		return format(anim, name);
	}

	/**
	 * 获取到资源中id.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int id(Context context, String name) {
		if (id == null)
			try {
				id = Class.forName(PACKAGE_NAME + ".R$id");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		return format(id, name);
	}

	/**
	 * 获取到资源中drawable.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int drawable(Context context, String name) {
		if (drawable == null)
			try {
				drawable = Class.forName(PACKAGE_NAME + ".R$drawable");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		return format(drawable, name);
	}

	/**
	 * 获取到资源中layout.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int layout(Context context, String name) {
		if (layout == null)
			try {
				layout = Class.forName(PACKAGE_NAME + ".R$layout");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		// Example: layout(context, "main") loads com.lf.coupon.R$layout on the first call and
		// returns the value of its public static field main, or -1 if that class has no field
		// named main.
		return format(layout, name);
	}

	/**
	 * 获取到资源中style.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int style(Context context, String name) {
		if (style == null)
			try {
				style = Class.forName(PACKAGE_NAME + ".R$style");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		return format(style, name);
	}

	/**
	 * 获取到资源中string.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int string(Context context, String name) {
		if (string == null)
			try {
				string = Class.forName(PACKAGE_NAME + ".R$string");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		// Returns the int id of the string entry, not its text.
		return format(string, name);
	}

	/**
	 * 获取到资源中array.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int array(Context context, String name) {
		if (array == null)
			try {
				array = Class.forName(PACKAGE_NAME + ".R$array");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		return format(array, name);
	}

	/**
	 * 获取到资源中raw.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int raw(Context context, String name) {
		if (raw == null)
			try {
				raw = Class.forName(PACKAGE_NAME + ".R$raw");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		return format(raw, name);
	}

	/**
	 * 获取到资源中color.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int color(Context context, String name) {
		if (color == null)
			try {
				color = Class.forName(PACKAGE_NAME + ".R$color");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		return format(color, name);
	}

	/**
	 * 获取到资源中xml.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int xml(Context context, String name) {
		if (xml == null)
			try {
				xml = Class.forName(PACKAGE_NAME + ".R$xml");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		return format(xml, name);
	}

	/**
	 * 获取到资源中menu.xml里面的属性
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            属性名称
	 */
	public static int menu(Context context, String name) {
		if (menu == null)
			try {
				menu = Class.forName(PACKAGE_NAME + ".R$menu");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		// Same pattern as the other methods; a missing R$menu surfaces as the
		// IllegalArgumentException from format.
		return format(menu, name);
	}

	/**
	 * android 反射机制获取到指定的类的静态属性
	 * 
	 * @param resClass
	 *            获取指定的资源文件
	 * @param name
	 *            需要获取的属性名称
	 */
	private static int format(Class<?> resClass, String name) {
		// A null class means the nested R class could not be loaded; none of the public methods
		// catch this exception, so it reaches their callers.
		if (resClass == null)
			throw new IllegalArgumentException("ResClass is not initialized.");
		try {
			// getField finds only public fields, including inherited ones; because R fields are
			// static, the object passed to getInt is ignored, so passing the name string there has
			// no effect.
			return resClass.getField(name).getInt(name);
		} catch (Exception e) {
			// Any failure, such as no field with that name, a null name or a field whose type
			// cannot be read as an int, returns -1, so callers must test for -1 rather than catch
			// an exception.
			return -1;
		}
	}
}
