/*
 * Ties the views of the activity_main layout to typed fields, so callers reach each widget without
 * doing their own id lookups. A caller either inflates the layout through one of the two inflate
 * methods or hands an already inflated root to bind. Both routes end in bind, which looks up each
 * required child id in a fixed order and passes the results to the private constructor. If any
 * looked-up id is absent beneath the root, bind throws a NullPointerException naming the first
 * absent id, and no binding is returned. A returned binding holds the root and every looked-up
 * child in final fields that are never reassigned.
 */
package com.evdadex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdadex.app.R;

/**
 * Instances come only from bind, because the constructor is private. bind rejects any null lookup
 * before the constructor runs, so every child field of an existing instance refers to a real view.
 * The views themselves stay mutable: their text, visibility and listeners can still be changed
 * through these references.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The child fields from here down are declared in alphabetical order of their names. The lookups
   * in bind and the constructor parameters use that same order.
   */
  @NonNull
  public final CardView bottomControlCard;

  @NonNull
  public final BottomNavigationView bottomNav;

  /**
   * Declared only as View, so only base View operations such as visibility are available on this
   * reference without a cast.
   */
  @NonNull
  public final View bottomNavDivider;

  @NonNull
  public final MaterialButton btnArrowDown;

  @NonNull
  public final MaterialButton btnArrowLeft;

  @NonNull
  public final MaterialButton btnArrowRight;

  @NonNull
  public final MaterialButton btnArrowUp;

  @NonNull
  public final MaterialButton btnBrightnessDown;

  @NonNull
  public final MaterialButton btnBrightnessUp;

  @NonNull
  public final MaterialButton btnCommand;

  @NonNull
  public final MaterialButton btnControl;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final MaterialButton btnEdit;

  @NonNull
  public final MaterialButton btnEsc;

  /**
   * Declared as plain Button, unlike the MaterialButton fields around it. MaterialButton-specific
   * setters are not reachable through this reference without a cast, and that cast throws if the
   * inflated widget is not a MaterialButton.
   */
  @NonNull
  public final Button btnGrantAccess;

  @NonNull
  public final Button btnGrantCall;

  @NonNull
  public final Button btnGrantSms;

  @NonNull
  public final MaterialButton btnMediaForward;

  @NonNull
  public final MaterialButton btnMediaNext;

  @NonNull
  public final MaterialButton btnMediaPlay;

  @NonNull
  public final MaterialButton btnMediaPrev;

  @NonNull
  public final MaterialButton btnMediaRewind;

  @NonNull
  public final MaterialButton btnMediaVolDown;

  @NonNull
  public final MaterialButton btnMediaVolUp;

  @NonNull
  public final MaterialButton btnMouseLeft;

  @NonNull
  public final MaterialButton btnMouseRight;

  @NonNull
  public final MaterialButton btnMouseToggle;

  @NonNull
  public final MaterialButton btnMute;

  @NonNull
  public final MaterialButton btnOption;

  /**
   * Like btnGrantAccess, this field and btnPresPrev are typed as Button, so only Button and
   * TextView methods are available on them directly.
   */
  @NonNull
  public final Button btnPresNext;

  @NonNull
  public final Button btnPresPrev;

  @NonNull
  public final MaterialButton btnReturn;

  /**
   * Also a plain Button. Its lookup in bind accepts any Button subclass.
   */
  @NonNull
  public final Button btnSave;

  @NonNull
  public final MaterialButton btnScreenBrightnessDown;

  @NonNull
  public final MaterialButton btnScreenBrightnessUp;

  @NonNull
  public final MaterialButton btnSendClipboard;

  @NonNull
  public final MaterialButton btnSendFile;

  @NonNull
  public final MaterialButton btnSendKeyboardText;

  @NonNull
  public final CardView cardBkash;

  @NonNull
  public final CardView cardConnection;

  @NonNull
  public final CardView cardFileTransfer;

  @NonNull
  public final CardView cardPermissions;

  @NonNull
  public final ChipGroup chipGroupRecent;

  /**
   * Typed as a plain EditText, while etMacIp and etPort below are TextInputEditText. Code that
   * handles all three input fields together can rely only on the EditText methods they share.
   */
  @NonNull
  public final EditText etKeyboardInput;

  /**
   * Read the typed text through this field. tilMacIp further down is a separate TextInputLayout
   * reference, so a hint or error set there and the text read here go through two different
   * fields.
   */
  @NonNull
  public final TextInputEditText etMacIp;

  @NonNull
  public final TextInputEditText etPort;

  /**
   * Like bottomNavDivider, this and headerDivider are typed only as View.
   */
  @NonNull
  public final View filesDivider;

  @NonNull
  public final View headerDivider;

  @NonNull
  public final LinearLayout layoutHeader;

  /**
   * Shares its type with the root, but it is a separate child view found by id, not the object
   * returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout layoutHome;

  @NonNull
  public final LinearLayout layoutProgress;

  @NonNull
  public final LinearLayout layoutRecentFiles;

  @NonNull
  public final ConstraintLayout layoutRemote;

  @NonNull
  public final LinearLayout layoutSupport;

  @NonNull
  public final CardView middleControlCard;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final HorizontalScrollView scrollRecent;

  /**
   * MaterialSwitch is a CompoundButton, so its checked state is read and changed through isChecked
   * and setChecked on this field.
   */
  @NonNull
  public final MaterialSwitch switchEnabled;

  @NonNull
  public final TextInputLayout tilMacIp;

  @NonNull
  public final TextInputLayout tilPort;

  @NonNull
  public final CardView topControlCard;

  /**
   * Declared as LinearLayout even though its name starts with tv, so setText is not available on
   * this reference. Any text shown inside it comes from views within that container.
   */
  @NonNull
  public final LinearLayout tvBkashNumber;

  @NonNull
  public final TextView tvMediaArtist;

  @NonNull
  public final TextView tvMediaTitle;

  @NonNull
  public final TextView tvProgressLabel;

  @NonNull
  public final TextView tvRecentFilesLabel;

  @NonNull
  public final TextView tvRecentLabel;

  @NonNull
  public final TextView tvStatusHeader;

  /**
   * Private, so bind is the only place that builds an instance. Arguments are passed by position
   * in the same order as the fields. Adding a view therefore means matching entries in four
   * places: the field list, this parameter list, a lookup in bind, and the constructor call at the
   * end of bind.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView bottomControlCard, @NonNull BottomNavigationView bottomNav,
      @NonNull View bottomNavDivider, @NonNull MaterialButton btnArrowDown,
      @NonNull MaterialButton btnArrowLeft, @NonNull MaterialButton btnArrowRight,
      @NonNull MaterialButton btnArrowUp, @NonNull MaterialButton btnBrightnessDown,
      @NonNull MaterialButton btnBrightnessUp, @NonNull MaterialButton btnCommand,
      @NonNull MaterialButton btnControl, @NonNull MaterialButton btnDelete,
      @NonNull MaterialButton btnEdit, @NonNull MaterialButton btnEsc, @NonNull Button btnGrantAccess,
      @NonNull Button btnGrantCall, @NonNull Button btnGrantSms,
      @NonNull MaterialButton btnMediaForward, @NonNull MaterialButton btnMediaNext,
      @NonNull MaterialButton btnMediaPlay, @NonNull MaterialButton btnMediaPrev,
      @NonNull MaterialButton btnMediaRewind, @NonNull MaterialButton btnMediaVolDown,
      @NonNull MaterialButton btnMediaVolUp, @NonNull MaterialButton btnMouseLeft,
      @NonNull MaterialButton btnMouseRight, @NonNull MaterialButton btnMouseToggle,
      @NonNull MaterialButton btnMute, @NonNull MaterialButton btnOption,
      @NonNull Button btnPresNext, @NonNull Button btnPresPrev, @NonNull MaterialButton btnReturn,
      @NonNull Button btnSave, @NonNull MaterialButton btnScreenBrightnessDown,
      @NonNull MaterialButton btnScreenBrightnessUp, @NonNull MaterialButton btnSendClipboard,
      @NonNull MaterialButton btnSendFile, @NonNull MaterialButton btnSendKeyboardText,
      @NonNull CardView cardBkash, @NonNull CardView cardConnection,
      @NonNull CardView cardFileTransfer, @NonNull CardView cardPermissions,
      @NonNull ChipGroup chipGroupRecent, @NonNull EditText etKeyboardInput,
      @NonNull TextInputEditText etMacIp, @NonNull TextInputEditText etPort,
      @NonNull View filesDivider, @NonNull View headerDivider, @NonNull LinearLayout layoutHeader,
      @NonNull ConstraintLayout layoutHome, @NonNull LinearLayout layoutProgress,
      @NonNull LinearLayout layoutRecentFiles, @NonNull ConstraintLayout layoutRemote,
      @NonNull LinearLayout layoutSupport, @NonNull CardView middleControlCard,
      @NonNull ProgressBar progressBar, @NonNull HorizontalScrollView scrollRecent,
      @NonNull MaterialSwitch switchEnabled, @NonNull TextInputLayout tilMacIp,
      @NonNull TextInputLayout tilPort, @NonNull CardView topControlCard,
      @NonNull LinearLayout tvBkashNumber, @NonNull TextView tvMediaArtist,
      @NonNull TextView tvMediaTitle, @NonNull TextView tvProgressLabel,
      @NonNull TextView tvRecentFilesLabel, @NonNull TextView tvRecentLabel,
      @NonNull TextView tvStatusHeader) {
    // These are plain assignments with no null checks. Non-null values are guaranteed by the
    // lookups in bind, not by the annotations on the parameters.
    this.rootView = rootView;
    this.bottomControlCard = bottomControlCard;
    this.bottomNav = bottomNav;
    this.bottomNavDivider = bottomNavDivider;
    this.btnArrowDown = btnArrowDown;
    this.btnArrowLeft = btnArrowLeft;
    this.btnArrowRight = btnArrowRight;
    this.btnArrowUp = btnArrowUp;
    this.btnBrightnessDown = btnBrightnessDown;
    this.btnBrightnessUp = btnBrightnessUp;
    this.btnCommand = btnCommand;
    this.btnControl = btnControl;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.btnEsc = btnEsc;
    this.btnGrantAccess = btnGrantAccess;
    this.btnGrantCall = btnGrantCall;
    this.btnGrantSms = btnGrantSms;
    this.btnMediaForward = btnMediaForward;
    this.btnMediaNext = btnMediaNext;
    this.btnMediaPlay = btnMediaPlay;
    this.btnMediaPrev = btnMediaPrev;
    this.btnMediaRewind = btnMediaRewind;
    this.btnMediaVolDown = btnMediaVolDown;
    this.btnMediaVolUp = btnMediaVolUp;
    this.btnMouseLeft = btnMouseLeft;
    this.btnMouseRight = btnMouseRight;
    this.btnMouseToggle = btnMouseToggle;
    this.btnMute = btnMute;
    this.btnOption = btnOption;
    this.btnPresNext = btnPresNext;
    this.btnPresPrev = btnPresPrev;
    this.btnReturn = btnReturn;
    this.btnSave = btnSave;
    this.btnScreenBrightnessDown = btnScreenBrightnessDown;
    this.btnScreenBrightnessUp = btnScreenBrightnessUp;
    this.btnSendClipboard = btnSendClipboard;
    this.btnSendFile = btnSendFile;
    this.btnSendKeyboardText = btnSendKeyboardText;
    this.cardBkash = cardBkash;
    this.cardConnection = cardConnection;
    this.cardFileTransfer = cardFileTransfer;
    this.cardPermissions = cardPermissions;
    this.chipGroupRecent = chipGroupRecent;
    this.etKeyboardInput = etKeyboardInput;
    this.etMacIp = etMacIp;
    this.etPort = etPort;
    this.filesDivider = filesDivider;
    this.headerDivider = headerDivider;
    this.layoutHeader = layoutHeader;
    this.layoutHome = layoutHome;
    this.layoutProgress = layoutProgress;
    this.layoutRecentFiles = layoutRecentFiles;
    this.layoutRemote = layoutRemote;
    this.layoutSupport = layoutSupport;
    this.middleControlCard = middleControlCard;
    this.progressBar = progressBar;
    this.scrollRecent = scrollRecent;
    this.switchEnabled = switchEnabled;
    this.tilMacIp = tilMacIp;
    this.tilPort = tilPort;
    this.topControlCard = topControlCard;
    this.tvBkashNumber = tvBkashNumber;
    this.tvMediaArtist = tvMediaArtist;
    this.tvMediaTitle = tvMediaTitle;
    this.tvProgressLabel = tvProgressLabel;
    this.tvRecentFilesLabel = tvRecentFilesLabel;
    this.tvRecentLabel = tvRecentLabel;
    this.tvStatusHeader = tvStatusHeader;
  }

  /**
   * Implements ViewBinding.getRoot with a covariant ConstraintLayout return type, so callers get
   * the narrower type without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root on every call. No new view is created here.
    return rootView;
  }

  /**
   * Inflates with no parent, so the result is detached. Because LayoutInflater needs a parent to
   * build layout params, the layout_ attributes on the layout's root element are not applied here.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false means the attachToParent branch in the three-argument overload is never taken,
    // so the null parent is never dereferenced.
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, is used both to build the root's layout params and, if attachToParent
   * is true, as the container the root is added to.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, LayoutInflater returns the parent instead of
    // the inflated view, and bind would then search and cast the wrong object. Passing parent
    // still lets the inflater build the root's layout params from it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null; otherwise addView runs on null and
    // throws NullPointerException. addView keeps the layout params the root received during
    // inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching. If a required view is missing, the exception is thrown while
    // the root is already inside parent.
    return bind(root);
  }

  /**
   * Accepts a root from either inflate overload or from anywhere else. rootView must be a
   * ConstraintLayout, or the cast before the constructor call throws ClassCastException. That cast
   * runs only after every lookup has succeeded.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the exception.
    int id;
    // Labeled block: each failed lookup breaks out of it, skipping the return and landing on the
    // throw that follows the block. Control leaves the block normally only through its final
    // return, so the code after the block runs only on a missing view.
    missingId: {
      id = R.id.bottomControlCard;
      // findChildViewById searches the tree under rootView and is generic in its return type, so
      // its result is cast to CardView at this assignment. A view with this id but of an unrelated
      // class throws ClassCastException here instead of yielding null, and the missing-view
      // message is never built.
      CardView bottomControlCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomControlCard == null) {
        break missingId;
      }

      id = R.id.bottomNav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      // Typed as View, this lookup accepts any widget carrying the id. It can fail only through
      // the null check, when the id is absent.
      id = R.id.bottomNavDivider;
      View bottomNavDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavDivider == null) {
        break missingId;
      }

      id = R.id.btnArrowDown;
      MaterialButton btnArrowDown = ViewBindings.findChildViewById(rootView, id);
      if (btnArrowDown == null) {
        break missingId;
      }

      id = R.id.btnArrowLeft;
      MaterialButton btnArrowLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnArrowLeft == null) {
        break missingId;
      }

      id = R.id.btnArrowRight;
      MaterialButton btnArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (btnArrowRight == null) {
        break missingId;
      }

      id = R.id.btnArrowUp;
      MaterialButton btnArrowUp = ViewBindings.findChildViewById(rootView, id);
      if (btnArrowUp == null) {
        break missingId;
      }

      id = R.id.btnBrightnessDown;
      MaterialButton btnBrightnessDown = ViewBindings.findChildViewById(rootView, id);
      if (btnBrightnessDown == null) {
        break missingId;
      }

      id = R.id.btnBrightnessUp;
      MaterialButton btnBrightnessUp = ViewBindings.findChildViewById(rootView, id);
      if (btnBrightnessUp == null) {
        break missingId;
      }

      id = R.id.btnCommand;
      MaterialButton btnCommand = ViewBindings.findChildViewById(rootView, id);
      if (btnCommand == null) {
        break missingId;
      }

      id = R.id.btnControl;
      MaterialButton btnControl = ViewBindings.findChildViewById(rootView, id);
      if (btnControl == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      MaterialButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnEsc;
      MaterialButton btnEsc = ViewBindings.findChildViewById(rootView, id);
      if (btnEsc == null) {
        break missingId;
      }

      // Button lookups such as this one accept any Button subclass, MaterialButton included. The
      // MaterialButton lookups reject a plain Button with a ClassCastException.
      id = R.id.btnGrantAccess;
      Button btnGrantAccess = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantAccess == null) {
        break missingId;
      }

      id = R.id.btnGrantCall;
      Button btnGrantCall = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantCall == null) {
        break missingId;
      }

      id = R.id.btnGrantSms;
      Button btnGrantSms = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantSms == null) {
        break missingId;
      }

      id = R.id.btnMediaForward;
      MaterialButton btnMediaForward = ViewBindings.findChildViewById(rootView, id);
      if (btnMediaForward == null) {
        break missingId;
      }

      id = R.id.btnMediaNext;
      MaterialButton btnMediaNext = ViewBindings.findChildViewById(rootView, id);
      if (btnMediaNext == null) {
        break missingId;
      }

      id = R.id.btnMediaPlay;
      MaterialButton btnMediaPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnMediaPlay == null) {
        break missingId;
      }

      id = R.id.btnMediaPrev;
      MaterialButton btnMediaPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnMediaPrev == null) {
        break missingId;
      }

      id = R.id.btnMediaRewind;
      MaterialButton btnMediaRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnMediaRewind == null) {
        break missingId;
      }

      id = R.id.btnMediaVolDown;
      MaterialButton btnMediaVolDown = ViewBindings.findChildViewById(rootView, id);
      if (btnMediaVolDown == null) {
        break missingId;
      }

      id = R.id.btnMediaVolUp;
      MaterialButton btnMediaVolUp = ViewBindings.findChildViewById(rootView, id);
      if (btnMediaVolUp == null) {
        break missingId;
      }

      id = R.id.btnMouseLeft;
      MaterialButton btnMouseLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseLeft == null) {
        break missingId;
      }

      id = R.id.btnMouseRight;
      MaterialButton btnMouseRight = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseRight == null) {
        break missingId;
      }

      id = R.id.btnMouseToggle;
      MaterialButton btnMouseToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseToggle == null) {
        break missingId;
      }

      id = R.id.btnMute;
      MaterialButton btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.btnOption;
      MaterialButton btnOption = ViewBindings.findChildViewById(rootView, id);
      if (btnOption == null) {
        break missingId;
      }

      id = R.id.btnPresNext;
      Button btnPresNext = ViewBindings.findChildViewById(rootView, id);
      if (btnPresNext == null) {
        break missingId;
      }

      id = R.id.btnPresPrev;
      Button btnPresPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPresPrev == null) {
        break missingId;
      }

      id = R.id.btnReturn;
      MaterialButton btnReturn = ViewBindings.findChildViewById(rootView, id);
      if (btnReturn == null) {
        break missingId;
      }

      // The lookups stop at the first null, so only one missing id is ever reported. For example,
      // if both btnSave and tvStatusHeader are absent, the break happens here with id set to
      // R.id.btnSave. tvStatusHeader is never looked up, and the message names btnSave.
      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnScreenBrightnessDown;
      MaterialButton btnScreenBrightnessDown = ViewBindings.findChildViewById(rootView, id);
      if (btnScreenBrightnessDown == null) {
        break missingId;
      }

      id = R.id.btnScreenBrightnessUp;
      MaterialButton btnScreenBrightnessUp = ViewBindings.findChildViewById(rootView, id);
      if (btnScreenBrightnessUp == null) {
        break missingId;
      }

      id = R.id.btnSendClipboard;
      MaterialButton btnSendClipboard = ViewBindings.findChildViewById(rootView, id);
      if (btnSendClipboard == null) {
        break missingId;
      }

      id = R.id.btnSendFile;
      MaterialButton btnSendFile = ViewBindings.findChildViewById(rootView, id);
      if (btnSendFile == null) {
        break missingId;
      }

      id = R.id.btnSendKeyboardText;
      MaterialButton btnSendKeyboardText = ViewBindings.findChildViewById(rootView, id);
      if (btnSendKeyboardText == null) {
        break missingId;
      }

      id = R.id.cardBkash;
      CardView cardBkash = ViewBindings.findChildViewById(rootView, id);
      if (cardBkash == null) {
        break missingId;
      }

      id = R.id.cardConnection;
      CardView cardConnection = ViewBindings.findChildViewById(rootView, id);
      if (cardConnection == null) {
        break missingId;
      }

      id = R.id.cardFileTransfer;
      CardView cardFileTransfer = ViewBindings.findChildViewById(rootView, id);
      if (cardFileTransfer == null) {
        break missingId;
      }

      id = R.id.cardPermissions;
      CardView cardPermissions = ViewBindings.findChildViewById(rootView, id);
      if (cardPermissions == null) {
        break missingId;
      }

      // ChipGroup is a ViewGroup subclass. Finding it here checks only that the group exists, not
      // that it has any chips inside.
      id = R.id.chipGroupRecent;
      ChipGroup chipGroupRecent = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupRecent == null) {
        break missingId;
      }

      id = R.id.etKeyboardInput;
      EditText etKeyboardInput = ViewBindings.findChildViewById(rootView, id);
      if (etKeyboardInput == null) {
        break missingId;
      }

      id = R.id.etMacIp;
      TextInputEditText etMacIp = ViewBindings.findChildViewById(rootView, id);
      if (etMacIp == null) {
        break missingId;
      }

      id = R.id.etPort;
      TextInputEditText etPort = ViewBindings.findChildViewById(rootView, id);
      if (etPort == null) {
        break missingId;
      }

      id = R.id.filesDivider;
      View filesDivider = ViewBindings.findChildViewById(rootView, id);
      if (filesDivider == null) {
        break missingId;
      }

      id = R.id.headerDivider;
      View headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.layoutHeader;
      LinearLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.layoutHome;
      ConstraintLayout layoutHome = ViewBindings.findChildViewById(rootView, id);
      if (layoutHome == null) {
        break missingId;
      }

      id = R.id.layoutProgress;
      LinearLayout layoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgress == null) {
        break missingId;
      }

      id = R.id.layoutRecentFiles;
      LinearLayout layoutRecentFiles = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecentFiles == null) {
        break missingId;
      }

      id = R.id.layoutRemote;
      ConstraintLayout layoutRemote = ViewBindings.findChildViewById(rootView, id);
      if (layoutRemote == null) {
        break missingId;
      }

      id = R.id.layoutSupport;
      LinearLayout layoutSupport = ViewBindings.findChildViewById(rootView, id);
      if (layoutSupport == null) {
        break missingId;
      }

      id = R.id.middleControlCard;
      CardView middleControlCard = ViewBindings.findChildViewById(rootView, id);
      if (middleControlCard == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scrollRecent;
      HorizontalScrollView scrollRecent = ViewBindings.findChildViewById(rootView, id);
      if (scrollRecent == null) {
        break missingId;
      }

      // Requires the widget with this id to be a MaterialSwitch or a subclass. A plain switch with
      // the same id fails with ClassCastException at this assignment.
      id = R.id.switchEnabled;
      MaterialSwitch switchEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchEnabled == null) {
        break missingId;
      }

      id = R.id.tilMacIp;
      TextInputLayout tilMacIp = ViewBindings.findChildViewById(rootView, id);
      if (tilMacIp == null) {
        break missingId;
      }

      id = R.id.tilPort;
      TextInputLayout tilPort = ViewBindings.findChildViewById(rootView, id);
      if (tilPort == null) {
        break missingId;
      }

      id = R.id.topControlCard;
      CardView topControlCard = ViewBindings.findChildViewById(rootView, id);
      if (topControlCard == null) {
        break missingId;
      }

      // Looked up as LinearLayout to match its field. If the layout gives this id to a TextView,
      // this assignment throws ClassCastException, because TextView is not a LinearLayout.
      id = R.id.tvBkashNumber;
      LinearLayout tvBkashNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvBkashNumber == null) {
        break missingId;
      }

      id = R.id.tvMediaArtist;
      TextView tvMediaArtist = ViewBindings.findChildViewById(rootView, id);
      if (tvMediaArtist == null) {
        break missingId;
      }

      id = R.id.tvMediaTitle;
      TextView tvMediaTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMediaTitle == null) {
        break missingId;
      }

      id = R.id.tvProgressLabel;
      TextView tvProgressLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressLabel == null) {
        break missingId;
      }

      id = R.id.tvRecentFilesLabel;
      TextView tvRecentFilesLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentFilesLabel == null) {
        break missingId;
      }

      id = R.id.tvRecentLabel;
      TextView tvRecentLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentLabel == null) {
        break missingId;
      }

      id = R.id.tvStatusHeader;
      TextView tvStatusHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusHeader == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. Arguments must follow the constructor's
      // parameter order exactly. Because many parameters share a type, such as the many
      // MaterialButton ones, swapping two same-typed arguments still compiles but binds those
      // fields to each other's views.
      return new ActivityMainBinding((ConstraintLayout) rootView, bottomControlCard, bottomNav,
          bottomNavDivider, btnArrowDown, btnArrowLeft, btnArrowRight, btnArrowUp,
          btnBrightnessDown, btnBrightnessUp, btnCommand, btnControl, btnDelete, btnEdit, btnEsc,
          btnGrantAccess, btnGrantCall, btnGrantSms, btnMediaForward, btnMediaNext, btnMediaPlay,
          btnMediaPrev, btnMediaRewind, btnMediaVolDown, btnMediaVolUp, btnMouseLeft,
          btnMouseRight, btnMouseToggle, btnMute, btnOption, btnPresNext, btnPresPrev, btnReturn,
          btnSave, btnScreenBrightnessDown, btnScreenBrightnessUp, btnSendClipboard, btnSendFile,
          btnSendKeyboardText, cardBkash, cardConnection, cardFileTransfer, cardPermissions,
          chipGroupRecent, etKeyboardInput, etMacIp, etPort, filesDivider, headerDivider,
          layoutHeader, layoutHome, layoutProgress, layoutRecentFiles, layoutRemote, layoutSupport,
          middleControlCard, progressBar, scrollRecent, switchEnabled, tilMacIp, tilPort,
          topControlCard, tvBkashNumber, tvMediaArtist, tvMediaTitle, tvProgressLabel,
          tvRecentFilesLabel, tvRecentLabel, tvStatusHeader);
    }
    // Resolves the numeric id to its full resource name for the message, for example
    // "com.evdadex.app:id/btnSave", so the failure names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // id still holds the value from the last lookup attempted, which is the one that failed,
    // because each break follows directly after its own assignment and null check. The failure
    // surfaces as a NullPointerException rather than an inflation error, and the binding is never
    // returned to the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
