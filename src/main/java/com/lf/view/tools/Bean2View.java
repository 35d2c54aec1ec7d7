/*
 * Binds a bean to a view tree by reflection. bind walks the tree depth-first, and for each view
 * with an id it looks up a field of the bean or one of its superclasses named like the id's
 * resource entry, then setValue writes the field's value. What setValue does depends on the view:
 * a CustomView gets the raw value, a TextView gets text, an ImageView gets a Glide load, and an
 * AdapterView given a List gets an adapter. That adapter binds each row by calling show again.
 */
package com.lf.view.tools;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Shows a bean's fields on the views whose id names equal the field names; a list field on an
 * AdapterView, one row per element from the layout "&lt;id name&gt;_item".
 */
public class Bean2View {

    /**
     * A view that shows a field's value itself.
     */
    public interface CustomView {
        void show(Object value);
    }

    /**
     * Returns without change when the bean or the root is null. List rows rely on this, so a null
     * element leaves a recycled row as it was.
     */
    public static void show(Context context, Object bean, View root) {
        if (bean == null || root == null) {
            return;
        }
        bind(context, bean, root);
    }

    public static void showView(Context context, Object bean, View root) {
        show(context, bean, root);
    }

    private static void bind(Context context, Object bean, View view) {
        // A view without an id skips the field lookup, but its children are still visited.
        if (view.getId() != View.NO_ID) {
            Field field = findField(bean.getClass(), idName(view));
            if (field != null) {
                try {
                    field.setAccessible(true);
                    // The field is read on every bind. On IllegalAccessException the view is left
                    // as it was.
                    setValue(context, view, field.get(bean));
                } catch (IllegalAccessException e) {
                }
            }
        }
        // Children of an AdapterView are not walked: the adapter owns those rows and binds them to
        // their own elements, not to the outer bean.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(context, bean, group.getChildAt(i));
            }
        }
    }

    /**
     * Returns null when the id has no resource entry, such as a generated id, so no field matches
     * it.
     */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static Field findField(Class<?> cls, String name) {
        if (name == null) {
            return null;
        }
        // The nearest declaration wins: a subclass field hides a superclass field of the same
        // name. The search stops before Object.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
            }
        }
        return null;
    }

    /**
     * A non-null value on any other view type, or a non-List value on an AdapterView, changes
     * nothing.
     */
    private static void setValue(Context context, View view, Object value) {
        // CustomView is checked first, so it receives null values as well.
        if (view instanceof CustomView) {
            ((CustomView) view).show(value);
        } else if (value == null) {
            if (view instanceof TextView) {
                ((TextView) view).setText(null);
            } else if (view instanceof ImageView) {
                // The null model replaces any earlier load on this view, so a reused view does not
                // keep the previous bean's image.
                Glide.with(context).load((String) null).into((ImageView) view);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setText(String.valueOf(value));
        } else if (view instanceof ImageView) {
            // The value's string form is the model, so a String field holding a URL or path is
            // what this expects.
            Glide.with(context).load(String.valueOf(value)).into((ImageView) view);
        } else if (view instanceof AdapterView && value instanceof List) {
            // Each element is shown as a bean itself, on the layout named after the view's id plus
            // "_item"; without one, as its text.
            final int row = context.getResources().getIdentifier(idName(view) + "_item", "layout", context.getPackageName());
            ((AdapterView<ListAdapter>) view).setAdapter(new ArrayAdapter<Object>(context,
                    row != 0 ? row : android.R.layout.simple_list_item_1, (List<Object>) value) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Without an item layout, the base adapter shows each element's toString in
                    // the platform list item.
                    if (row == 0) {
                        return super.getView(position, convertView, parent);
                    }
                    // Recycled rows are bound again. A view whose id matches no field of the new
                    // element keeps the text or image of the earlier one.
                    View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(row, parent, false);
                    show(getContext(), getItem(position), v);
                    return v;
                }
            });
        }
    }
}
