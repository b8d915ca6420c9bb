/*
 * Drives the app under Robolectric the way a phone and its user would. The constructor counts
 * every AsyncTask run, moves the clock forward and opens the launcher activity. After that, the
 * activities list acts as the back stack, and top() is its last entry. settle() alternates between
 * idling the loopers, waiting for background work and downloads, and letting followActivities()
 * push newly started activities or pop finished ones. step() parses a step, runs it, and always
 * ends with settle(), so screen() reads a state where nothing is left to run. The openMenu,
 * toastTime and outsideIntentsShown fields carry what screen() needs from one step to the next.
 */
package megabyte.mangaplayer.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.view.menu.MenuBuilder;

import io.vov.vitamio.widget.VideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plays the phone's part for the app under Robolectric, and no more: starts it from its launcher
 * intent, opens the app's own activities as the system would, keeps outside intents, lets
 * background work and downloads finish, shows the screen as text and takes a user's steps.
 */
public class Device {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The back stack, last entry on top; the constructor adds the first entry and followActivities
   * never removes the bottom one, so top() always has an activity to return.
   */
  private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
  /**
   * Started intents whose component is missing or belongs to another package, in the order they
   * were started; the list is never cleared.
   */
  private final List<Intent> outsideIntents = new ArrayList<>();
  /**
   * AsyncTask runs that have been submitted but have not finished; it is raised on the submitting
   * thread and lowered on the executor's thread, hence atomic.
   */
  private final AtomicInteger backgroundTasks = new AtomicInteger();
  /**
   * Index of the first outside intent that screen() has not printed yet, so each intent is printed
   * once.
   */
  private int outsideIntentsShown = 0;
  /** The submenu that an action-bar item has opened, until the next step. */
  private Menu openMenu;
  /**
   * Number of toasts that settle() has already seen; when the count grows, toastTime is set to the
   * uptime at that moment, and screen() measures how long the latest toast has shown from there.
   */
  private int toastsShown = 0;
  private long toastTime;

  /** Starts the app from its launcher intent, as the home screen does. */
  @SuppressWarnings("unchecked")
  public Device() throws ClassNotFoundException {
    // Each AsyncTask is counted before it is queued, so settle() sees work that has been queued
    // but not yet started.
    ShadowPausedAsyncTask.overrideExecutor(task -> {
      backgroundTasks.incrementAndGet();
      AsyncTask.SERIAL_EXECUTOR.execute(() -> {
        try {
          task.run();
        } finally {
          // The count is lowered even when the task throws; otherwise settle() would never find
          // the device quiet.
          backgroundTasks.decrementAndGet();
        }
      });
    });
    // a phone has been on for a while before its user starts an app
    ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
    // The launcher intent's component class is loaded and opened as the bottom of the back stack.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    open((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch);
  }

  /**
   * This may return an activity that is finishing; screen() reports that case as the home screen.
   */
  public Activity top() {
    return activities.get(activities.size() - 1).get();
  }

  /**
   * Returns the list itself, so the caller also sees intents added by later steps.
   */
  public List<Intent> outsideIntents() {
    return outsideIntents;
  }

  /** Runs what is due on the main thread until the app's background work is done too. */
  public void settle() {
    // Each round idles the main looper and then counts the device as quiet only if no AsyncTask is
    // counted, no download is unfinished and every looper is idle. While the device is busy, the
    // loop sleeps 5 ms so background threads can progress. Once it is quiet, followActivities()
    // gets a turn, and any change it makes forces another round, because the new activity's
    // lifecycle may post more work.
    for (boolean quiet = false; !quiet; ) {
      shadowOf(Looper.getMainLooper()).idle();
      quiet = backgroundTasks.get() == 0 && ShadowFullDownloadManager.idle();
      for (Looper looper : ShadowLooper.getAllLoopers()) {
        quiet &= shadowOf(looper).isIdle();
      }
      if (ShadowToast.shownToastCount() > toastsShown) {
        toastsShown = ShadowToast.shownToastCount();
        toastTime = SystemClock.uptimeMillis();
      }
      if (!quiet) {
        sleep();
      } else {
        quiet = !followActivities();
      }
    }
  }

  /** Lets time pass on the device, running what falls due meanwhile. */
  public void waitFor(Duration duration) {
    // idleFor moves the paused clock forward by the whole duration and runs the tasks that fall
    // due; settle() then waits out whatever those tasks started in the background.
    shadowOf(Looper.getMainLooper()).idleFor(duration);
    settle();
  }

  // -------------------------------------------------------------------------------------------- Steps

  /**
   * Runs one step: "tap TEXT[#N]", "type TEXT", "menu TITLE", "up", "back", "turn" or "wait
   * SECONDS". An open submenu takes the next tap or menu step, and Back closes it.
   */
  public void step(String step) {
    // The step is split at most once, so "tap Download manager" gives the verb "tap" and the
    // argument "Download manager"; an empty step gives the verb "" and throws.
    String[] words = step.trim().split("\\s+", 2);
    String arg = words.length > 1 ? words[1] : "";
    // The submenu is cleared before the step runs, so it lasts one step unless pick() opens one
    // again. A wait step keeps it open, and Back only drops it without pressing the key.
    Menu shownMenu = openMenu;
    openMenu = null;
    switch (words[0].toLowerCase()) {
      case "tap": if (shownMenu == null || !pick(shownMenu, arg)) tap(arg); break;
      case "type": type(arg); break;
      case "menu": if (shownMenu == null || !pick(shownMenu, arg)) menu(arg); break;
      case "up": up(); break;
      case "back": if (shownMenu == null) back(); break;
      case "turn": turn(); break;
      case "wait":
        openMenu = shownMenu;
        // Seconds may be fractional: "wait 0.5" waits 500 ms.
        waitFor(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
        break;
      default: throw new IllegalArgumentException("Unknown step: " + step);
    }
    settle();
  }

  /** Taps the Nth view ("Text#2"; the first without #N) whose text, description or id name is given. */
  public void tap(String target) {
    // "Download#2" has its '#' at index 8 and "2" after it, so the name is "Download" and nth is
    // 2. A leading '#' (hash 0) or non-digits after the '#' leave the whole text as the name.
    // Matches are collected in screen order, from the dialog when one shows.
    int hash = target.lastIndexOf('#');
    boolean numbered = hash > 0 && target.substring(hash + 1).matches("\\d+");
    int nth = numbered ? Integer.parseInt(target.substring(hash + 1)) : 1;
    String name = numbered ? target.substring(0, hash) : target;
    List<View> matches = new ArrayList<>();
    for (View view : visibleViews(currentWindowRoot())) {
      if (name.equals(textOf(view)) || name.equals(String.valueOf(view.getContentDescription())) || name.equals(idName(view))) {
        matches.add(view);
      }
    }
    if (matches.size() < nth) {
      throw new IllegalArgumentException("Nothing to tap: " + target);
    }
    // click() may hand the tap to an ancestor or to the row's list.
    click(matches.get(nth - 1));
  }

  /** Types into the focused edit box, one key at a time. */
  public void type(String text) {
    // The focus is looked up in the shown dialog's window when there is one, else in the top
    // activity's window.
    View focused = currentWindowRoot().findFocus();
    if (!(focused instanceof EditText)) {
      throw new IllegalStateException("No edit box has the focus");
    }
    // Appending one character at a time makes listeners see each key as its own change.
    for (char c : text.toCharArray()) {
      ((EditText) focused).append(String.valueOf(c));
    }
  }

  /** Picks an action-bar item by its title. */
  public void menu(String title) {
    // optionsMenu() returns null until the activity's options panel exists.
    Menu menu = optionsMenu(top());
    if (menu == null || !pick(menu, title)) {
      throw new IllegalArgumentException("No action-bar item: " + title);
    }
  }

  /** The Back key goes to an open dialog first. */
  public void back() {
    Dialog dialog = shownDialog();
    if (dialog != null) {
      dialog.onBackPressed();
    } else {
      top().onBackPressed();
    }
  }

  /** Turns the phone; the system recreates each activity unless its manifest entry takes the change. */
  public void turn() {
    // Any orientation that is not landscape, including an undefined one, counts as portrait, so
    // the phone is turned to landscape.
    boolean landscape = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    RuntimeEnvironment.setQualifiers(landscape ? "+port" : "+land");
    // The change is applied to every activity in the stack, not only the top one, and each is made
    // visible again afterwards.
    for (ActivityController<? extends Activity> activity : activities) {
      activity.configurationChange().visible();
    }
  }

  /** Puts other apps on the device: a video player for http and file videos, and one that takes shared text. */
  public static void installOtherApps() {
    IntentFilter player = IntentFilter.create(Intent.ACTION_VIEW, "video/*");
    player.addDataScheme("http");
    player.addDataScheme("file");
    install("Video player", player);
    install("Messages", IntentFilter.create(Intent.ACTION_SEND, "text/*"));
  }

  /** The action bar's up arrow: closes an expanded action view, else selects Home. */
  public void up() {
    if (top().getActionBar() == null) {
      throw new IllegalStateException("No action bar");
    }
    // collapseActionView() returns true only when it closed an expanded action view; only when
    // there was none is the Home item clicked.
    if (!top().getActionBar().collapseActionView()) {
      shadowOf(top()).clickMenuItem(android.R.id.home);
    }
  }

  // -------------------------------------------------------------------------------------------- Screen

  /** What the screen shows, a line per visible text, list row entry, item and dialog. */
  public String screen() {
    Activity activity = top();
    // followActivities() keeps the last activity even after it finishes, so a finishing top
    // activity means the app has closed.
    if (activity.isFinishing()) {
      return "== Home screen (the app has closed)\n";
    }
    StringBuilder screen = new StringBuilder("== ").append(activity.getClass().getSimpleName()).append('\n');
    if (activity.getActionBar() != null && activity.getActionBar().isShowing()) {
      screen.append("Action bar: ").append(activity.getTitle());
      Menu menu = optionsMenu(activity);
      for (int i = 0; menu != null && i < menu.size(); i++) {
        MenuItem item = menu.getItem(i);
        if (item.isVisible()) {
          screen.append(" | ").append(item.getTitle());
          // An expanded text action view, such as a search box, shows its current text after the
          // item's title.
          if (item.isActionViewExpanded() && item.getActionView() instanceof TextView) {
            screen.append(" [").append(((TextView) item.getActionView()).getText()).append(']');
          }
        }
      }
      screen.append('\n');
    }
    // The content view is printed first, then any dialog, the open submenu, a visible toast and
    // outside intents not yet printed.
    describe(activity.findViewById(android.R.id.content), screen);
    Dialog dialog = shownDialog();
    if (dialog != null) {
      screen.append("-- Dialog\n");
      describe(dialog.getWindow().getDecorView(), screen);
    }
    if (openMenu != null) {
      screen.append("-- Menu\n");
      for (int i = 0; i < openMenu.size(); i++) {
        screen.append(openMenu.getItem(i).isVisible() ? openMenu.getItem(i).getTitle() + "\n" : "");
      }
    }
    Toast toast = ShadowToast.getLatestToast();
    // a toast shows for 2 s, or 3.5 s when long, unless cancelled
    if (toast != null && !shadowOf(toast).isCancelled()
        && SystemClock.uptimeMillis() - toastTime < (toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000)) {
      screen.append("-- Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
    }
    // The index is advanced here, so each outside intent appears only on the first screen after it
    // was started.
    for (; outsideIntentsShown < outsideIntents.size(); outsideIntentsShown++) {
      screen.append("-- Outside intent: ").append(describe(outsideIntents.get(outsideIntentsShown))).append('\n');
    }
    return screen.toString();
  }

  /**
   * Each visible view gets a line from the first rule that fits it. The rules, in order: an
   * untexted switch shows "(on)" or "(off)"; an edit box shows its text in brackets; other text is
   * printed as is, with "(checked)" when the view is checked; a content description goes in angle
   * brackets; a determinate bar prints as "[downloadProgressBar 100/400]"; a VideoView prints its
   * id, plus its position while playing.
   */
  private void describe(View root, StringBuilder screen) {
    for (View view : visibleViews(root)) {
      String text = textOf(view);
      if (view instanceof CompoundButton && text.length() == 0) {
        screen.append(((CompoundButton) view).isChecked() ? "(on)\n" : "(off)\n");
      } else if (view instanceof EditText) {
        screen.append("[edit: ").append(text).append("]\n");
      } else if (text != null && text.length() > 0) {
        screen.append(text).append(view instanceof Checkable && ((Checkable) view).isChecked() ? " (checked)\n" : "\n");
      } else if (view.getContentDescription() != null) {
        screen.append('<').append(view.getContentDescription()).append(">\n");
      } else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
        ProgressBar bar = (ProgressBar) view;
        screen.append('[').append(idName(view)).append(' ').append(bar.getProgress()).append('/').append(bar.getMax()).append("]\n");
      } else if (view instanceof VideoView) {
        VideoView video = (VideoView) view;
        // The position is divided in whole seconds: 2500 ms prints as "2 s".
        screen.append('[').append(idName(view)).append(video.isPlaying() ? ": playing at " + video.getCurrentPosition() / 1000 + " s]\n" : "]\n");
      } else if (view.getId() >>> 24 == 0x7f && (!(view instanceof ViewGroup || view instanceof ImageView) || "adView".equals(idName(view)))) {
        screen.append('[').append(idName(view)).append("]\n");
      }
    }
  }

  /**
   * Extras are listed in keySet order. String arrays are joined with commas, and a nested Intent,
   * such as a chooser's target, is described recursively inside brackets.
   */
  private static String describe(Intent intent) {
    StringBuilder text = new StringBuilder("action=").append(intent.getAction())
        .append(", type=").append(intent.getType()).append(", data=").append(intent.getData());
    if (intent.getExtras() != null) {
      for (String key : intent.getExtras().keySet()) {
        Object value = intent.getExtras().get(key);
        text.append(", ").append(key).append('=').append(value instanceof String[] ? String.join(",", (String[]) value)
            : value instanceof Intent ? "[" + describe((Intent) value) + "]" : String.valueOf(value));
      }
    }
    return text.toString();
  }

  // -------------------------------------------------------------------------------------------- Private methods

  /** Opens activities the app started and closes finished ones; true when anything changed. */
  @SuppressWarnings("unchecked")
  private boolean followActivities() {
    boolean changed = false;
    // Every intent taken from the shadow application sets changed. An in-package intent pauses and
    // stops the current top activity before its own activity is opened above it.
    for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
      String component = intent.getComponent() == null ? null : intent.getComponent().getClassName();
      // An intent with no component, or with another package's component, is only recorded.
      if (component != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
        try {
          activities.get(activities.size() - 1).pause().stop();
          open((Class<? extends Activity>) Class.forName(component), intent);
        } catch (ClassNotFoundException ex) {
          throw new IllegalStateException(ex);
        }
      } else {
        outsideIntents.add(intent);
      }
    }
    // Finished activities are popped from the top, and each one uncovered is restarted and
    // resumed; the bottom one always stays.
    while (activities.size() > 1 && top().isFinishing()) {
      activities.remove(activities.size() - 1).pause().stop().destroy();
      activities.get(activities.size() - 1).restart().resume();
      changed = true;
    }
    return changed;
  }

  private void open(Class<? extends Activity> activityClass, Intent intent) {
    // Robolectric's setup() creates, starts, resumes and shows the activity before it joins the
    // stack.
    activities.add(Robolectric.buildActivity(activityClass, intent).setup());
  }

  /** Picks a menu's item by its title; an item with a submenu opens it. */
  private boolean pick(Menu menu, String title) {
    // The first visible item whose title equals the text is performed through the menu's own item
    // action. An item with a submenu leaves that submenu open for the next tap or menu step; any
    // other item clears it.
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (item.isVisible() && title.contentEquals(item.getTitle())) {
        ((MenuBuilder) menu).performItemAction(item, 0);
        openMenu = item.hasSubMenu() ? item.getSubMenu() : null;
        return true;
      }
    }
    return false;
  }

  private static void install(String label, IntentFilter filter) {
    ActivityInfo activity = new ActivityInfo();
    // "Video player" becomes package "org.example.videoplayer" with activity
    // "org.example.videoplayer.Main".
    activity.packageName = "org.example." + label.replace(" ", "").toLowerCase();
    activity.name = activity.packageName + ".Main";
    activity.nonLocalizedLabel = label;
    activity.applicationInfo = new ApplicationInfo();
    activity.applicationInfo.packageName = activity.packageName;
    // Implicit startActivity intents resolve only to activities that declare the default category.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    packageManager.addOrUpdateActivity(activity);
    packageManager.addIntentFilterForActivity(new ComponentName(activity.packageName, activity.name), filter);
  }

  private View currentWindowRoot() {
    Dialog dialog = shownDialog();
    return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
  }

  /** The dialog on top of the screen, or null. */
  private static Dialog shownDialog() {
    // Only the most recently created dialog is checked, and only while it is showing.
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog != null && dialog.isShowing() ? dialog : null;
  }

  private static Menu optionsMenu(Activity activity) {
    // Passing false to getPanelState reads the options panel without creating it, so this returns
    // null for an activity that has no menu yet.
    Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
        ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
    return panel == null ? null : (Menu) ReflectionHelpers.getField(panel, "menu");
  }

  private static void click(View view) {
    // The tap walks up from the view. The first view with a click listener, the view itself
    // included, gets performClick. A view whose parent is an AdapterView gets an item click at its
    // position instead, so tapping text inside a list row selects the row. If neither is found,
    // the view itself is clicked.
    for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
      if (v.hasOnClickListeners()) {
        v.performClick();
        return;
      }
      if (v.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        return;
      }
    }
    view.performClick();
  }

  /**
   * Depth-first in screen order, leaving out every view that is not VISIBLE along with all of its
   * children.
   */
  private static List<View> visibleViews(View root) {
    List<View> views = new ArrayList<>();
    addVisibleViews(root, views);
    return views;
  }

  private static void addVisibleViews(View view, List<View> views) {
    if (view == null || view.getVisibility() != View.VISIBLE) {
      return;
    }
    views.add(view);
    List<View> children = new ArrayList<>();
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      children.add(((ViewGroup) view).getChildAt(i));
    }
    // top to bottom as on the screen; a LinearLayout has them in order already
    if (!(view instanceof LinearLayout)) {
      // List.sort is stable, so children with the same top keep their child order.
      children.sort(Comparator.comparingInt(View::getTop));
    }
    for (View child : children) {
      addVisibleViews(child, views);
    }
  }

  /**
   * Null for views without text, so such views never match a tap by text.
   */
  private static String textOf(View view) {
    return view instanceof TextView ? ((TextView) view).getText().toString() : null;
  }

  private static String idName(View view) {
    try {
      // NO_ID and other ids ≤ 0 give null, and so do ids that are not in the resources, for which
      // getResourceEntryName throws.
      return view.getId() <= 0 ? null : view.getResources().getResourceEntryName(view.getId());
    } catch (RuntimeException ex) {
      return null;
    }
  }

  private static void sleep() {
    try {
      Thread.sleep(5);
    } catch (InterruptedException ex) {
      // The interrupt flag is restored, and settle() keeps polling.
      Thread.currentThread().interrupt();
    }
  }
}
