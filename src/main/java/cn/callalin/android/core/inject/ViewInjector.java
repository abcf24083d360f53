/*
 * Drives reflection-based injection into an activity or fragment object. The constructor reads the
 * PageLayout annotation on the target's class to fix the layout id. Only when that annotation is
 * present does it scan fields and methods from the target's class up to but excluding stopClass,
 * sorting them into one list per annotation. The public methods consume those lists: injectFields
 * fills bundle extras, shared preferences and system services, inflateView inflates the layout,
 * bindViews and bindClickListeners locate views through the ViewFinder, callInitMethods runs
 * AfterViews methods, and saveState and restoreState copy InstanceState fields to and from a
 * Bundle. The two binding methods need the views already reachable through the ViewFinder when
 * they run.
 */
package cn.callalin.android.core.inject;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.BundleExtra;
import cn.callalin.android.core.annotation.ClickBinding;
import cn.callalin.android.core.annotation.InstanceState;
import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.annotation.Pref;
import cn.callalin.android.core.annotation.SystemService;
import cn.callalin.android.core.annotation.ViewInject;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.core.utils.ResourceIdUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity属性注入控制器
 */
public class ViewInjector {

    /**
     * Object whose fields are written and whose methods are invoked; every scan reads annotations
     * of its runtime class and its superclasses.
     */
    private final Object target;
    /**
     * Scanning climbs superclasses until it reaches this class, which is itself not scanned; it
     * must be an ancestor of the target's class or equal to it, and when equal nothing is
     * collected.
     */
    private final Class<?> stopClass;
    /**
     * Stays 0 unless setupContentView finds a PageLayout; 0 makes inflateView return null.
     */
    private int layoutId;

    /**
     * These lists are filled once in the constructor and only read afterwards; a field carrying
     * two known annotations appears in two lists.
     */
    private List<AnnotatedField<BundleExtra>> bundleFields = new ArrayList<AnnotatedField<BundleExtra>>();
    private List<AnnotatedField<InstanceState>> stateFields = new ArrayList<AnnotatedField<InstanceState>>();
    private List<AnnotatedField<Pref>> prefFields = new ArrayList<AnnotatedField<Pref>>();
    private List<AnnotatedField<SystemService>> serviceFields = new ArrayList<AnnotatedField<SystemService>>();
    private List<AnnotatedField<ViewInject>> viewFields = new ArrayList<AnnotatedField<ViewInject>>();
    /**
     * Method lists hold the target's own class first, then each superclass in turn.
     */
    private List<AnnotatedMethod<AfterViews>> initMethods = new ArrayList<AnnotatedMethod<AfterViews>>();
    private List<AnnotatedMethod<ClickBinding>> clickMethods = new ArrayList<AnnotatedMethod<ClickBinding>>();

    /**
     * Supplies views by id to bindViews and bindClickListeners.
     */
    private ViewFinder viewFinder;

    public ViewInjector(Object target, Class<?> stopClass, ViewFinder viewFinder) {
        this.target = target;
        this.stopClass = stopClass;
        this.viewFinder = viewFinder;

        // Without a PageLayout on the class nothing is collected, so every later injection step
        // does nothing and inflateView returns null.
        if (setupContentView()) { // @ContentView有效才执行后面的操作
            collectFields();
            collectMethods();
        }
    }

    /**
     * 还原Activity状态
     */
    public void restoreState(Bundle state) {
        if (CollectionUtils.isNotEmpty(stateFields)) {
            for (AnnotatedField<InstanceState> annotatedField : stateFields) {
                Field field = annotatedField.getField();
                // Each field is read back under its own name, the key saveState writes; a missing
                // key yields null, and for a primitive field Field.set then throws, rethrown as
                // RuntimeException.
                Object value = state.get(field.getName());
                try {
                    field.setAccessible(true);
                    field.set(target, value);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 保存Activity状态
     */
    public void saveState(Bundle state) {
        if (CollectionUtils.isNotEmpty(stateFields)) {
            for (AnnotatedField<InstanceState> annotatedField : stateFields) {
                Field field = annotatedField.getField();
                String key = field.getName();
                try {
                    field.setAccessible(true);
                    Object value = field.get(target);
                    // Null values are not written, so the key is simply absent after saving.
                    // String and Boolean are tested before Serializable, which both implement, to
                    // use the typed put; Parcelable precedes Serializable so an object
                    // implementing both is parcelled. Other Serializable values such as Integer go
                    // through putSerializable, and values matching none of the four types are
                    // skipped.
                    if (value != null) {
                        if (value instanceof String) {
                            state.putString(key, (String) value);
                        } else if (value instanceof Boolean) {
                            state.putBoolean(key, (Boolean) value);
                        } else if (value instanceof Parcelable) {
                            state.putParcelable(key, (Parcelable) value);
                        } else if (value instanceof Serializable) {
                            state.putSerializable(key, (Serializable) value);
                        }
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 注入Bundle参数、SharedPreferences和系统服务
     */
    public void injectFields(Bundle savedState) {
        // Bundle fields are filled only when a Bundle is given; the key is the annotation's key
        // or, when that is empty, the field name.
        if (savedState != null && CollectionUtils.isNotEmpty(bundleFields)) {
            for (AnnotatedField<BundleExtra> annotatedField : bundleFields) {
                BundleExtra bundleField = annotatedField.getAnnotation();
                Field field = annotatedField.getField();
                String key = bundleField.key();
                if (StringUtils.isEmpty(key)) {
                    key = field.getName();
                }
                Object value = savedState.get(key);
                try {
                    // Absent keys are skipped for primitive fields, which keep their value,
                    // because Field.set rejects null there; reference fields are set to null.
                    if (value == null && field.getType().isPrimitive()) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(target, value);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // @Pref
        if (CollectionUtils.isNotEmpty(prefFields)) {
            for (AnnotatedField<Pref> annotatedField : prefFields) {
                Field field = annotatedField.getField();
                Pref prefField = annotatedField.getAnnotation();
                String key = prefField.name();
                if (StringUtils.isEmpty(key)) {
                    key = field.getName();
                }
                // Each field gets its own preferences file named from the target's full class name
                // and the key, e.g. a.b.MainActivity_user for key user, opened with the
                // annotation's mode through the context from CallalinConfig.
                String name = target.getClass().getName() + "_" + key;
                Context context = CallalinConfig.getContext();
                SharedPreferences sharedPreferences = context.getSharedPreferences(name, prefField.mode());
                try {
                    field.setAccessible(true);
                    field.set(target, sharedPreferences);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // @SystemService
        if (CollectionUtils.isNotEmpty(serviceFields)) {
            for (AnnotatedField<SystemService> annotatedField : serviceFields) {
                Field field = annotatedField.getField();
                // Services are chosen by exact field type with ==, so a field declared as any
                // other type matches no branch and is set to null, replacing any value it had.
                Class<?> fieldType = field.getType();
                Object value = null;
                if (fieldType == WindowManager.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.WINDOW_SERVICE);
                } else if (fieldType == LayoutInflater.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                } else if (fieldType == ActivityManager.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                } else if (fieldType == PowerManager.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.POWER_SERVICE);
                } else if (fieldType == AlarmManager.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.ALARM_SERVICE);
                } else if (fieldType == NotificationManager.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                } else if (fieldType == KeyguardManager.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.KEYGUARD_SERVICE);
                } else if (fieldType == LocationManager.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.LOCATION_SERVICE);
                } else if (fieldType == SensorManager.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.SENSOR_SERVICE);
                } else if (fieldType == StorageManager.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.STORAGE_SERVICE);
                } else if (fieldType == Vibrator.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                } else if (fieldType == ConnectivityManager.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                } else if (fieldType == WifiManager.class) {
                    // WifiManager comes from NetworkUtils instead of the context lookup used by
                    // the other branches.
                    value = NetworkUtils.getWifiManager();
                } else if (fieldType == AudioManager.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.AUDIO_SERVICE);
                } else if (fieldType == TelephonyManager.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                } else if (fieldType == InputMethodManager.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                } else if (fieldType == DownloadManager.class) {
                    value = CallalinConfig.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                }
                try {
                    field.setAccessible(true);
                    field.set(target, value);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 返回布局的View，没有布局时返回null
     */
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed to inflate, so the root view comes back unattached; the container is
        // not used.
        if (layoutId > 0) {
            return inflater.inflate(layoutId, null);
        } else {
            return null;
        }
    }

    /**
     * 解析@ViewInject注解
     */
    public void bindViews() {
        if (CollectionUtils.isNotEmpty(viewFields)) {
            for (AnnotatedField<ViewInject> annotatedField : viewFields) {
                ViewInject viewField = annotatedField.getAnnotation();
                Field field = annotatedField.getField();
                int viewId = viewField.id();
                // Id resolution order: positive id, then the first non-empty of resName, idName,
                // name and value, then the field name in snake case, e.g. a field titleView looks
                // up title_view.
                String resName = ResourceIds.firstNonEmpty(viewField.resName(), viewField.idName(), viewField.name(), viewField.value());
                if (viewId <= 0 && StringUtils.isNotEmpty(resName)) {
                    viewId = ResourceIdUtils.getIdId(resName);
                }
                if (viewId <= 0) { // 如果ViewById的值依然无效，尝试自动解析
                    viewId = ResourceIdUtils.getIdId(ResourceIds.fieldResourceName(field));
                }
                // All three sources gave no id, so binding stops with an exception instead of
                // asking the finder for id 0.
                if (viewId <= 0) {
                    throw new IllegalArgumentException("@ViewById值非法:resName=" + viewField.resName() + ",id=" + viewField.id());
                }
                View view = viewFinder.findView(viewId);
                // A view missing from the finder is fatal here, whereas click binding only logs
                // it.
                if (view == null) {
                    throw new NullPointerException(field.getName() + " has not view with it!");
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 解析@ClickBinding注解，绑定点击事件
     */
    public void bindClickListeners() {
        if (CollectionUtils.isNotEmpty(clickMethods)) {
            for (final AnnotatedMethod<ClickBinding> clickMethod : clickMethods) {
                ClickBinding clickBinding = clickMethod.getAnnotation();
                final Method method = clickMethod.getMethod();
                method.setAccessible(true);
                Class<?>[] paramTypes = method.getParameterTypes();
                int len = paramTypes.length;
                final boolean withView; // 是否需要View作为参数
                // Only no parameters or a single View parameter are accepted; anything else throws
                // before this method's listeners are attached.
                switch (len) {
                    case 0:
                        withView = false;
                        break;
                    case 1:
                        if (paramTypes[0] == View.class) {
                            withView = true;
                        } else {
                            throw new IllegalArgumentException("OnClick的方法，如果有参数必须是view，要么就不要有参数" + ":" + method);
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("onClick方法的方法声明有误：" + method);
                }

                // Each resolved id gets its own listener calling the same method; an id with no
                // view is logged and skipped.
                for (int id : ResourceIds.resolveClickIds(CallalinConfig.getContext(), method, clickBinding)) {
                    View view = viewFinder.findView(id);
                    if (view != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The clicked view is passed only when the method declares it;
                                // exceptions from the call, including those thrown inside the
                                // method, are rethrown unchecked on the click.
                                Object[] args = withView ? new Object[]{v} : new Object[]{};
                                try {
                                    method.invoke(target, args);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    } else {
                        LogUtils.warn("inject_log", "@Click没有找到对应的View");
                    }
                }

            }
        }
    }

    /**
     * 调用@AfterViews注解修饰的方法
     */
    public void callInitMethods() {
        if (CollectionUtils.isNotEmpty(initMethods)) {
            // Methods run in collection order, the target's own class before its superclasses;
            // within one class the order is that of getDeclaredMethods, which is not specified.
            for (AnnotatedMethod<AfterViews> initMethod : initMethods) {
                Method method = initMethod.getMethod();
                method.setAccessible(true);
                try {
                    method.invoke(target);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 收集Activity（或Fragment）中的属性的注解
     */
    private void collectFields() {
        Class<?> clazz = target.getClass();
        List<Field> fieldList = new ArrayList<Field>();
        // Fields are gathered from the runtime class upward, stopping before stopClass, so private
        // fields of superclasses are included.
        while (clazz != stopClass) {
            fieldList.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }
        for (Field field : fieldList) {
            Annotation[] annotations = field.getAnnotations();
            // Each annotation is checked, so a field with several known annotations lands in
            // several lists; unrecognised ones are only logged.
            for (Annotation annotation : annotations) {
                if (annotation instanceof BundleExtra) {
                    bundleFields.add(new AnnotatedField<BundleExtra>(field, (BundleExtra) annotation));
                } else if (annotation instanceof InstanceState) {
                    stateFields.add(new AnnotatedField<InstanceState>(field, (InstanceState) annotation));
                } else if (annotation instanceof Pref) {
                    prefFields.add(new AnnotatedField<Pref>(field, (Pref) annotation));
                } else if (annotation instanceof SystemService) {
                    serviceFields.add(new AnnotatedField<SystemService>(field, (SystemService) annotation));
                } else if (annotation instanceof ViewInject) {
                    viewFields.add(new AnnotatedField<ViewInject>(field, (ViewInject) annotation));
                } else {
                    LogUtils.error("InjectLog", "Unknown Annotation，field=" + field + ",annotation=" + annotation);
                }
            }
        }
    }

    /**
     * 收集Activity（或Fragment）中的方法的注解
     */
    private void collectMethods() {
        Class<?> clazz = target.getClass();
        List<Method> methodList = new ArrayList<Method>();
        // Each declared method of each class below stopClass is sorted by its annotations while
        // walking; other annotations are logged and skipped.
        while (clazz != stopClass) { // 递归找到stopClass类中的元信息
            Method[] declaredMethods = clazz.getDeclaredMethods();
            for (Method field : declaredMethods) {
                Annotation[] annotations = field.getAnnotations();
                for (Annotation annotation : annotations) {
                    if (annotation instanceof AfterViews) {
                        initMethods.add(new AnnotatedMethod<AfterViews>(field, (AfterViews) annotation));
                    } else if (annotation instanceof ClickBinding) {
                        clickMethods.add(new AnnotatedMethod<ClickBinding>(field, (ClickBinding) annotation));
                    } else {
                        LogUtils.error("InjectLog", "Unknown Annotation，method=" + field + ",annotation=" + annotation);
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * 初始化ContentView，成功的话返回true，否则返回false
     */
    private boolean setupContentView() {
        Annotation[] annotations = target.getClass().getAnnotations();
        for (Annotation annotation : annotations) {
            // The first PageLayout found decides the layout and ends the search; annotations seen
            // before it are logged as unknown.
            if (annotation instanceof PageLayout) {
                PageLayout PageLayout = (PageLayout) annotation;
                int resId = ResourceIds.resolveContentViewId(CallalinConfig.getContext(), target.getClass(), PageLayout);
                // An unresolvable layout is fatal, so a declared PageLayout never leaves layoutId
                // at 0.
                if (resId <= 0) {
                    throw new IllegalArgumentException("@ContentView值非法:resName=" + PageLayout.resName() + ",id=" + PageLayout.id());
                }
                layoutId = resId;
                return true;
            } else {
                LogUtils.error("InjectLog", "Unknown Annotation，class=" + getClass() + ",annotation=" + annotation);
            }
        }
        return false;
    }

}
