// Stand-in for xUtils 2's ViewUtils: fills @ViewInject fields and wires @OnClick/@OnItemClick methods of an activity.
package com.lidroid.xutils;

import android.app.Activity;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); c != Activity.class && c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) continue;
				f.setAccessible(true);
				try {
					f.set(activity, activity.findViewById(vi.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (Method m : c.getDeclaredMethods()) {
				m.setAccessible(true);
				OnClick click = m.getAnnotation(OnClick.class);
				if (click != null) {
					for (int id : click.value())
						activity.findViewById(id).setOnClickListener(v -> call(m, activity, v));
				}
				OnItemClick item = m.getAnnotation(OnItemClick.class);
				if (item != null) {
					for (int id : item.value())
						((AdapterView<?>) activity.findViewById(id)).setOnItemClickListener(
								(parent, v, position, rowId) -> call(m, activity, parent, v, position, rowId));
				}
			}
		}
	}

	private static void call(Method m, Object target, Object... args) {
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
