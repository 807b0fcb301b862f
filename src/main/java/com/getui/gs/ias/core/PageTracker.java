/*
 * Works out a page name for an activity and watches large web views for their titles.
 * resolvePageName measures the screen and stores the area. For a support-library fragment
 * activity, it reads the fragment manager by reflection, and collectVisibleFragments walks the
 * active fragments depth-first, keeping those that pass visibility and half-screen checks.
 * buildPageKey then joins the activity name and the kept names with "#". restartScan stops any
 * poll, clears title and posts a RootViewScanTask to the UI thread. scanForWebView starts a
 * repeating WebViewTitlePollTask for the first web view covering at least half of the area last
 * stored by resolvePageName.
 */
package com.getui.gs.ias.core;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.getui.gs.ias.entities.FragmentInfo;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.thread.ScheduledTaskPool;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

public class PageTracker {

  public String title;
  Callback callback;
  /**
   * Holds at most one repeating title poll; startPolling and stopPolling cancel it before
   * replacing or clearing it.
   */
  ScheduledFuture pollTask;
  /**
   * Display width times height in pixels, e.g. 1080x1920 = 2073600, so the half-screen threshold
   * is 1036800. It stays 0 until resolvePageName succeeds, and with 0 every web view and fragment
   * passes the area checks.
   */
  private int screenArea;
  /**
   * Starts as the support FragmentActivity name; isFragmentActivity may overwrite it with the
   * first support-package ancestor it finds, and resolvePageName loads whatever name is stored
   * here.
   */
  private String fragmentActivityClassName = "android.support.v4.app.FragmentActivity";
  /**
   * Created once and reused, so the loop in registerPageListener can find and drop an earlier copy
   * of this same proxy before adding it again.
   */
  private Object listenerProxy;

  public PageTracker(Callback callback) {
    this.callback = callback;
  }

  /**
   * Produces the activity's canonical name followed by "#name" for each list entry, e.g.
   * com.a.Main with ["com.a.Home", "com.a.Tab:2"] gives "com.a.Main#com.a.Home#com.a.Tab:2". An
   * empty list yields just the activity name, and a null argument yields "". Entries are cast to
   * String.
   */
  private String buildPageKey(Activity activity, List list) {
    if (activity == null || list == null) {
      return "";
    }
    StringBuilder fullKey = new StringBuilder();
    try {
      fullKey.append(activity.getClass().getCanonicalName());
      for (int i = 0; i < list.size(); i++) {
        fullKey.append("#").append((String) list.get(i));
      }
    } catch (Throwable e) {
      Logger.error(e);
    }
    return fullKey.toString();
  }

  /**
   * Thin wrapper over Class.forName; it throws when the class is absent, and every caller sits
   * inside a catch of Throwable.
   */
  Class loadClass(String className) throws ClassNotFoundException {
    return Class.forName(className);
  }

  /**
   * Depth-first over child ViewGroups only; plain views are skipped. A web view below half of
   * screenArea is logged and the scan moves on to its siblings. The first web view at or above
   * half starts polling, and that level of the scan returns.
   */
  void scanForWebView(Activity parent, ViewGroup viewGroup) {
    if (viewGroup == null) {
      return;
    }
    try {
      int childCount = viewGroup.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View subView = viewGroup.getChildAt(i);
        if (!(subView instanceof ViewGroup)) { // is not view group
          continue;
        }
        // The match is by class name through isSubclassOf, so the second web view type need not be
        // on the classpath.
        boolean isImplicitWebView =
            subView instanceof WebView || isSubclassOf(subView.getClass(), "com.tencent.smtt.sdk.WebView");
        if (!isImplicitWebView) {
          scanForWebView(parent, (ViewGroup) subView);
        } else {
          Logger.debug("webview:" + subView.getClass().getCanonicalName());
          // Uses measured size, which is 0 before layout. E.g. 1080x1000 = 1080000 is at least
          // 1036800 on a 1080x1920 screen, so it passes.
          int webViewArea = subView.getMeasuredWidth() * subView.getMeasuredHeight();
          if (webViewArea >= (screenArea / 2)) { // 大于半屏面积
            startPolling(parent, (ViewGroup) subView);
            return;
          } else {
            Logger.debug("webview area too small..." + subView.getClass().getCanonicalName());
          }
        }
      }
    } catch (Throwable e) {
      Logger.error(e);
    }
  }

  /**
   * Finds the ViewPager's listener list, first by field name and otherwise by scanning for a
   * java.util.List whose element type is in the support view package and declares exactly three
   * methods. It then makes sure the shared proxy appears in that list exactly once, at the end.
   */
  private void registerPageListener(View v, Class vpClass) {
    try {
      // 获取监听设置入口
      Field listenerField = null;

      // 将所得到的所有成员变量赋值给Field类型的数组
      try {
        listenerField = vpClass.getDeclaredField("mOnPageChangeListeners");
      } catch (NoSuchFieldException e) {
        Field[] fields = vpClass.getDeclaredFields();
        Field match = null;
        for (int i = 0; i < fields.length; i++) {
          Field field = fields[i];
          field.setAccessible(true);
          if ("java.util.List".equals(field.getType().getCanonicalName())) {
            Type fieldType = field.getGenericType();
            if (fieldType != null && fieldType instanceof ParameterizedType) {
              ParameterizedType ptype = (ParameterizedType) fieldType;
              Type[] typeArguments = ptype.getActualTypeArguments();
              // The type argument is cast to Class; any other kind of type throws, which the outer
              // catch turns into a logged error with no listener added.
              String cName = ((Class) typeArguments[0]).getName();
              if (cName.startsWith("android.support.v4.view.")) {
                Class listenerClass = loadClass(cName);
                if (listenerClass.getDeclaredMethods().length == 3) {
                  match = field;
                  break;
                }
              }
            }
          }
        }
        listenerField = match;
      }

      if (listenerField != null) {
        // 设置变量可见性为true
        listenerField.setAccessible(true);

        Logger.debug("listenerFiledName:" + listenerField.getName());

        // 获取List类型
        ParameterizedType listenerType =
            (ParameterizedType) listenerField.getGenericType();
        // 获取List内容类型
        Type[] listenerTypes = listenerType.getActualTypeArguments();
        Class listenerClass = loadClass(((Class) listenerTypes[0]).getName());


        if (listenerClass != null) {
          // 设置间接调用回调
          if (this.listenerProxy == null) {
            // The proxy implements only the listener interface and forwards each call to a
            // PageChangeListenerHandler that holds this tracker.
            listenerProxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass},
                new PageChangeListenerHandler(this));
          }

          // The list is read from the pager instance; if it is null, a new ArrayList is installed
          // on the pager so the add below has a target.
          List array = (List) listenerField.get(v);
          if (array == null) {
            array = new ArrayList();
            listenerField.set(v, array);
          }
          // Iterates backwards so that removing by index does not shift entries that have not been
          // checked yet.
          for (int location = array.size() - 1; location >= 0; location--) {
            Object prev = array.get(location);
            if (prev.equals(listenerProxy)) {
              array.remove(location);
            }
          }
          // Repeated calls for the same pager leave a single proxy entry instead of stacking
          // duplicates.
          array.add(listenerProxy);
        }
      }
    } catch (Throwable e) {
      Logger.error(e);
    }
  }

  /**
   * Reads the active-fragment collection of the given manager and checks each fragment's state,
   * visibility, view area and parent. It adds the name of each qualifying fragment to
   * visibleFragmentNames and then recurses into that fragment's child fragment manager, appending
   * to the same list.
   */
  private void collectVisibleFragments(Object fragmentManager, List visibleFragmentNames,
      int screenArea, int recursionTimes) {
    if (fragmentManager == null) {
      return;
    }
    try {
      Class fmClass = loadClass(fragmentManager.getClass().getCanonicalName());
      Field mActiveField = null;

      // 将所得到的所有成员变量赋值给Field类型的数组
      try {
        // If that field name is missing, the first ArrayList field whose element type is the
        // support Fragment is used.
        mActiveField = fmClass.getDeclaredField("mActive");
      } catch (NoSuchFieldException e) {
        Field[] fields = fmClass.getDeclaredFields();
        Field match = null;
        for (int i = 0; i < fields.length; i++) {
          Field field = fields[i];
          field.setAccessible(true);
          if ("java.util.ArrayList".equals(field.getType().getCanonicalName())) {
            Type fieldType = field.getGenericType();
            if (fieldType != null && fieldType instanceof ParameterizedType) {
              ParameterizedType ptype = (ParameterizedType) fieldType;
              Type[] typeArguments = ptype.getActualTypeArguments();
              Class typeArgument = (Class) typeArguments[0];
              String tName = typeArgument.getCanonicalName();
              if ("android.support.v4.app.Fragment".equals(tName)) {
                Logger.debug("mActive field name:" + field.getName());
                match = field;
                break;
              }
            }
          }
        }
        mActiveField = match;
      }

      if (mActiveField == null) {
        Logger.debug("get fragments failed...");
      } else {
        mActiveField.setAccessible(true);

        List fragments = new ArrayList();

        // 尝试转换为List类型
        try {
          // The active collection may be a List or a SparseArray. A failed cast sends control to
          // the catch, which copies the SparseArray values in index order.
          fragments = (List) mActiveField.get(fragmentManager);
        } catch (Exception e1) {
          // 转换异常时尝试转换为SparseArray类型
          SparseArray<Object> activityArray = (SparseArray<Object>) mActiveField.get(fragmentManager);
          for (int j = 0; j < activityArray.size(); j++) {
            fragments.add(activityArray.valueAt(j));
          }
        }

        Logger.debug("fragment size:" + (fragments == null ? "null" : fragments.size()));
        // A null or empty collection adds nothing and ends this level.
        if (fragments == null || fragments.size() == 0) {
          return;
        }
        for (Object f : fragments) {
          if (f != null) {
            Logger.debug("f:" + f.getClass().getCanonicalName());
          }
        }
        List<FragmentInfo> fragmentHandlerList = new ArrayList<>();

        if (fragments != null && fragments.size() > 0) {
          for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) == null) {
              continue;
            }

            // Reflection always targets the support Fragment base class, so its declared fields
            // are read from each subclass instance.
            Class fragmentClass = loadClass("android.support.v4.app.Fragment");
            // 判断界面是否在前台
            Boolean mUserVisibleHint = null;
            try {
              Field mUserVisibleHintField = fragmentClass.getDeclaredField("mUserVisibleHint");
              mUserVisibleHintField.setAccessible(true);
              mUserVisibleHint =
                  mUserVisibleHintField.getBoolean(fragments.get(i));
            } catch (Throwable e) {
              Logger.error(e);
            }
            Boolean isVisible = null;
            try {
              Method isVisibleMethod = fragmentClass.getDeclaredMethod("isVisible");
              isVisibleMethod.setAccessible(true);
              isVisible = (boolean) isVisibleMethod.invoke(fragments.get(i));
            } catch (Throwable e) {
              Logger.error(e);
            }

            Integer mState = null;
            try {
              Field mStateField = fragmentClass.getDeclaredField("mState");
              mStateField.setAccessible(true);
              mState =
                  mStateField.getInt(fragments.get(i));

            } catch (Throwable e) {
              Logger.error(e);
            }
            WeakReference<View> weakMViewView = null;
            try {
              Field mViewField = fragmentClass.getDeclaredField("mView");
              mViewField.setAccessible(true);
              weakMViewView = new WeakReference<View>((View)
                  mViewField.get(fragments.get(i)));
            } catch (Throwable e) {
              Logger.error(e);
            }

            // 放入可见
            // View list
            SdkState.visibleViews.add(weakMViewView);

            // 尝试Support库内字段名称改变的机制
            if (isVisible == null && mState == null && weakMViewView == null) {
              Field[] fields = fragmentClass.getDeclaredFields();

              Object mViewManager = null;
              Boolean mAdded = null;
              Boolean mResumed = null;
              int mStateCount = 0;
              int mAddedCount = 0;
              int mMenuVisibleCount = 0;
              int mResumedCount = 0;
              int mViewCount = 0;
              int mViewManagerCount = 0;
              for (int j = 0; j < fields.length; j++) {
                Field field = fields[j];
                field.setAccessible(true);

                // mState
                if ("int".equals(field.getType().getCanonicalName())) {
                  mStateCount++;
                  if (mStateCount == 5) {
                    field.setAccessible(true);
                    mState = field.getInt(fragments.get(i));
                  }
                }
                // mAdded mUserVisibleHint mResumed
                if ("boolean".equals(field.getType().getCanonicalName())) {
                  // The three boolean counters always advance together, so they hold the same
                  // count and differ only in the position each one waits for.
                  mAddedCount++;
                  if (mAddedCount == 1) {
                    mAdded = field.getBoolean(fragments.get(i));
                  }
                  mMenuVisibleCount++;
                  if (mMenuVisibleCount == 9) {
                    mUserVisibleHint = field.getBoolean(fragments.get(i));
                  }
                  mResumedCount++;
                  if (mResumedCount == 12) {
                    mResumed = field.getBoolean(fragments.get(i));
                  }
                }

                // mView
                if ("android.view.View".equals(field.getType().getCanonicalName())) {
                  mViewCount++;
                  if (mViewCount == 1) {
                    WeakReference<View> weakView = new WeakReference<>((View)
                        field.get(fragments.get(i)));
                    weakMViewView = weakView;
                  }

                }

                // mViewManager
                if (field.getType().getCanonicalName().startsWith("android.support.v4.app.")) {
                  mViewManagerCount++;
                  if (mViewManagerCount == 2) {
                    mViewManager = field.get(fragments.get(i));
                  }
                }
              }

              // 前台判定
              isVisible = mViewManager != null && mResumed != null && mAdded != null && mResumed && mAdded
                  && weakMViewView != null && weakMViewView.get() != null && weakMViewView.get().getWindowToken() != null
                  && weakMViewView.get().getVisibility() == View.VISIBLE;
            }

            Integer curSelectedItem = null;
            boolean isViewPageFragment = false;
            View mParentView = null;
            if (weakMViewView != null && weakMViewView.get() != null) {
              // Fragments whose view covers less than half the screen are skipped entirely, so
              // they are neither reported nor descended into. E.g. 1080x800 = 864000 is below
              // 1036800.
              if (weakMViewView.get().getMeasuredWidth() * weakMViewView.get().getMeasuredHeight() < (screenArea / 2)) {
                Logger.debug("fragment area too small..." + fragments.get(i).getClass().getCanonicalName());
                continue;
              }
              // 父控件判断
              Field mParentViewField = View.class.getDeclaredField("mParent");
              mParentViewField.setAccessible(true);
              mParentView = (View) mParentViewField.get(weakMViewView.get());
              // Only a direct ViewPager parent marks a pager page. Its current item index becomes
              // part of the name, and a listener is registered only when the user-visible hint is
              // true.
              if (mParentView != null && isSubclassOf(mParentView.getClass(), "android.support.v4.view.ViewPager")) {
                isViewPageFragment = true;
                Class vpClass = loadClass("android.support.v4.view.ViewPager");
                // android.support.v4.view.ViewPager
                Method currentItemGetter = vpClass.getDeclaredMethod("getCurrentItem");
                currentItemGetter.setAccessible(true);
                curSelectedItem = (Integer) currentItemGetter.invoke(mParentView);
                if (mUserVisibleHint) {
                  registerPageListener(mParentView, vpClass);
                }
              }
            }

            Logger.debug(fragments.get(i).getClass().getCanonicalName() + ", " +
                (weakMViewView == null ? "mView: null" : "mParentView:" + (mParentView == null ? null : mParentView.getClass().getSimpleName())) +
                ", UserVisibleHint:" + mUserVisibleHint +
                ", isVisible:" + isVisible + "\n" +
                "\t\t\t\t\t\t\t\t\t\t\t" +
                ", mCurItem:" + curSelectedItem + ", state:" + mState);

            // A fragment is recorded only when its view and parent are present, the state equals
            // 5, the user-visible hint is set and it is visible.
            if (weakMViewView != null && mParentView != null && mState == 5 && mUserVisibleHint && isVisible) {

              Object futureFragmentManager = null;
              Method[] methods = null;
              Method futureFragmentManagerGetter = null;
              int count = 0;

              try {
                // The fallback takes the second declared method whose return type matches the
                // superclass of the current manager's runtime class.
                futureFragmentManagerGetter = fragmentClass.getDeclaredMethod("getChildFragmentManager");
              } catch (NoSuchMethodException e) {
                methods = fragmentClass.getDeclaredMethods();
                for (int j = 0; j < methods.length; j++) {
                  Method candidate = methods[j];
                  Class returnType = candidate.getReturnType();
                  if (returnType.getCanonicalName().equals(fragmentManager.getClass().getSuperclass().getCanonicalName
                      ())) {
                    count++;
                    if (count == 2) {
                      futureFragmentManagerGetter = candidate;
                      break;
                    }
                  }
                }
              }

              // Without a getter the child manager stays null, and the recursive call returns
              // immediately.
              if (futureFragmentManagerGetter != null) {
                futureFragmentManagerGetter.setAccessible(true);
                futureFragmentManager = futureFragmentManagerGetter.invoke(fragments.get(i));
              }

              if (isViewPageFragment) {
                // Pager pages are named "Class:index", e.g. "com.a.TabFragment:2", so each tab
                // yields a distinct key.
                fragmentHandlerList.add(new FragmentInfo
                    (fragments.get(i).getClass().getCanonicalName() + ":" + curSelectedItem, true,
                        futureFragmentManager));
              } else {

                fragmentHandlerList.add(new FragmentInfo
                    (fragments.get(i).getClass().getCanonicalName(), false, futureFragmentManager));
              }
            }
          }
        }

        for (FragmentInfo handler : fragmentHandlerList) {
          Logger.debug("visible fragment:" + handler.getName());
        }

        // When more than one fragment qualifies, pager pages are dropped and only the others are
        // recorded and descended into. With exactly one, it is kept even if it is a pager page.
        // E.g. one pager page plus one fixed fragment records only the fixed one.
        for (FragmentInfo handler : fragmentHandlerList) {
          if (fragmentHandlerList.size() > 1) {
            if (!handler.isInViewPager()) {
              visibleFragmentNames.add(handler.getName());
              // Recursion appends to the shared list, so each parent's name comes before its
              // descendants' names.
              collectVisibleFragments(handler.getChildFragmentManager(), visibleFragmentNames, screenArea,
                  recursionTimes + 1);
            }
          } else {
            visibleFragmentNames.add(handler.getName());
            collectVisibleFragments(handler.getChildFragmentManager(), visibleFragmentNames, screenArea,
                recursionTimes + 1);
          }

        }
      }

    } catch (Throwable e) {
      Logger.error(e);
    }
  }

  /**
   * Cancels any earlier poll first, interrupting it if it is running, so only the newest web view
   * is polled. The task receives this tracker, the web view and the activity, and 2000L is passed
   * as both timing arguments.
   */
  private void startPolling(Activity parent, ViewGroup viewGroup) {
    if (parent == null) {
      return;
    }
    try {
      if (pollTask != null) {
        pollTask.cancel(true);
        pollTask = null;
      }
      pollTask = ScheduledTaskPool.getInstance().scheduleRepeating(
          new WebViewTitlePollTask(this, viewGroup, parent), 2000L, 2000L);
    } catch (Throwable e) {
      Logger.error(e);
    }
  }

  /**
   * 检查Activity所属的父类是不是support包内的
   *
   * @param activity 当前Activity
   */
  private String findSupportActivityClass(Activity activity) {
    // Walks superclasses starting from the immediate parent. It returns null on reaching
    // android.app.Activity, or otherwise the first ancestor in the support app package. E.g. for
    // MyActivity extends FragmentActivity, it returns the FragmentActivity canonical name.
    try {
      Class activityClass = activity.getClass();
      do {
        activityClass = activityClass.getSuperclass();
        if ("android.app.Activity".equals(activityClass.getCanonicalName())) {
          return null;
        }
      } while (!activityClass.getCanonicalName().startsWith("android.support.v4.app."));
      return activityClass.getCanonicalName();
    } catch (Throwable e) {
      Logger.error(e);
    }
    return null;
  }

  /**
   * Returns the activity's canonical name for plain activities, the composite key from
   * buildPageKey when a fragment-manager getter is found, and null if the second block throws.
   */
  public String resolvePageName(Activity activity) {

    // If measuring fails, this call works with 0 while the screenArea field keeps its earlier
    // value, because the assignment to the field comes after getSize.
    int screenArea = 0;
    try {
      Point size = new Point();
      if (Build.VERSION.SDK_INT >= 13) {
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        screenArea = size.x * size.y;
      } else {
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        screenArea = size.x * size.y;
      }
      this.screenArea = screenArea;
    } catch (Throwable e) {
      Logger.error(e);
    }

    try {
      String pageName = activity.getClass().getCanonicalName();
      // isFragmentActivity can update fragmentActivityClassName, so it must run before that name
      // is loaded below.
      if (isFragmentActivity(activity)) {
        Logger.debug("is a fragment activity...");
        List visibleFragmentNames = new ArrayList();
        Method getFragmentManagerMethod = null;
        // support v4 package
        Class fragmentActivityClass = loadClass(fragmentActivityClassName);
        try {
          getFragmentManagerMethod = fragmentActivityClass.getDeclaredMethod("getSupportFragmentManager");
        } catch (NoSuchMethodException e) {
          // The fallback takes the first declared method whose return type lies in the support app
          // package.
          Method[] getters = fragmentActivityClass.getDeclaredMethods();
          // 尝试Support库内方法名称与下方定义不相同的策略
          for (Method method : getters) {
            method.setAccessible(true);
            Class returnType = method.getReturnType();
            if (returnType.getCanonicalName().startsWith("android.support.v4.app.")) {
              getFragmentManagerMethod = method;
              break;
            }
          }
        }
        if (getFragmentManagerMethod != null) {
          getFragmentManagerMethod.setAccessible(true);
          // android.support.v4.app.FragmentActivity
          Object fragmentManager = getFragmentManagerMethod.invoke(activity);
          // android.support.v4.app.FragmentManagerImpl，android.support.v4.app.FragmentManager
          collectVisibleFragments(fragmentManager, visibleFragmentNames, screenArea, 0);
          // With no qualifying fragments, the key is just the activity name.
          pageName = buildPageKey(activity, visibleFragmentNames);
        }

      } else {
        Logger.debug("just a activity...");
      }
      return pageName;
    } catch (Throwable e) {
      Logger.error(e);
      return null;
    }
  }

  /**
   * Safe to call repeatedly; with no poll it does nothing.
   */
  public void stopPolling() {
    try {
      if (pollTask != null) {
        pollTask.cancel(true);
        pollTask = null;
      }
    } catch (Throwable e) {
      Logger.error(e);
    }
  }

  /**
   * Compares canonical names up the class chain. The search stops with false at ViewGroup or
   * Activity, but the name check comes first, so asking for either of those names still matches. A
   * chain that runs out of superclasses fails inside the try and returns false.
   */
  public boolean isSubclassOf(Class clazz, String superclassName) {

    try {
      if (TextUtils.isEmpty(superclassName)) {
        return false;
      }
      if (clazz.getCanonicalName().equals(superclassName)) {
        return true;
      } else if (clazz.getCanonicalName().equals("android.view.ViewGroup")
          || clazz.getCanonicalName().equals("android.app.Activity")) {
        return false;
      } else {
        return isSubclassOf(clazz.getSuperclass(), superclassName);
      }
    } catch (Throwable e) {
      Logger.error(e);
    }
    return false;
  }

  /**
   * Checks the stored name first. On a miss, it looks for a support ancestor and stores it in
   * fragmentActivityClassName, so later calls and resolvePageName use that name.
   */
  public boolean isFragmentActivity(Activity activity) {
    Class aClass = activity.getClass();
    boolean isFragmentActivity =
        isSubclassOf(aClass, fragmentActivityClassName);
    if (!isFragmentActivity) {
      try {
        String superActivityClass = findSupportActivityClass(activity);
        if (!TextUtils.isEmpty(superActivityClass)) {
          fragmentActivityClassName = superActivityClass;
          isFragmentActivity = isSubclassOf(aClass, superActivityClass);
        } else {
          Logger.debug("!!!~~~ can not find fragment activity...");
        }
      } catch (Throwable e) {
        Logger.error(e);
      }
    }
    return isFragmentActivity;
  }

  /**
   * Order matters: the old poll is stopped and title cleared before the new scan is posted.
   * runOnUiThread runs the task at once when already on the UI thread.
   */
  public void restartScan(Activity activity) {

    try {
      stopPolling();
      this.title = null;
      // 切换Activity时，扫描webview并获取其标题
      activity.runOnUiThread(new RootViewScanTask(this, activity));
    } catch (Throwable e) {
      Logger.error(e);
    }
  }

}
