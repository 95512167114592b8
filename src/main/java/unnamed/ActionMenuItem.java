/*
 * Implements MenuItem as a plain holder: every setter stores its value in a public field and
 * returns this for chaining, and every getter reads it back. Boolean state shares the flags
 * bitmask through the private flag helper. The resource-id setters resolve through context, so
 * context must be assigned before setTitle(int) or setIcon(int) is called. Action views, action
 * providers and sub-menus are not supported: their setters throw or do nothing, and their getters
 * report none.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A menu item that stands alone (no menu holds it), as an action bar's home item. flags holds 1
 * checkable, 2 checked, 4 exclusive, 8 hidden, 16 enabled. It has no action view and no sub-menu.
 */
public final class ActionMenuItem implements MenuItem {
    public CharSequence title;
    public int numericModifiers;
    public int alphabeticModifiers;
    public Context context;
    public ColorStateList iconTintList;
    public PorterDuff.Mode iconTintMode;
    public boolean hasIconTint;
    public boolean hasIconTintMode;
    /**
     * Worked example: from 0, setCheckable(true) gives 1, setChecked(true) gives 3,
     * setVisible(false) gives 11 and setEnabled(true) gives 27.
     */
    public int flags;
    public int itemId, groupId, order;
    public CharSequence condensedTitle;
    public Drawable icon;
    public Intent intent;
    public char numericShortcut, alphabeticShortcut;
    public OnMenuItemClickListener clickListener;

    /**
     * Sets or clears one bit and keeps the others. For example, flags 3 with flag(2, false)
     * becomes 3 & ~2 = 1, which is unchecked but still checkable.
     */
    private ActionMenuItem flag(int bit, boolean on) { flags = on ? flags | bit : flags & ~bit; return this; }

    @Override public int getItemId() { return itemId; }
    @Override public int getGroupId() { return groupId; }
    @Override public int getOrder() { return order; }
    @Override public MenuItem setTitle(CharSequence title) { this.title = title; return this; }
    /**
     * Reads the string through context, so a null context throws NullPointerException here;
     * setIcon(int) has the same need.
     */
    @Override public MenuItem setTitle(int title) { this.title = context.getResources().getString(title); return this; }
    @Override public CharSequence getTitle() { return title; }
    @Override public MenuItem setTitleCondensed(CharSequence title) { condensedTitle = title; return this; }
    /**
     * Falls back to the full title when no condensed one was set.
     */
    @Override public CharSequence getTitleCondensed() { return condensedTitle != null ? condensedTitle : title; }
    @Override public MenuItem setIcon(Drawable drawable) { icon = drawable; return this; }
    @Override public MenuItem setIcon(int iconRes) { icon = context.getDrawable(iconRes); return this; }
    @Override public Drawable getIcon() { return icon; }
    @Override public MenuItem setIntent(Intent value) { intent = value; return this; }
    @Override public Intent getIntent() { return intent; }
    /**
     * The letter is stored lower-cased, so 'Q' and 'q' give the same shortcut; the numeric char is
     * kept as given.
     */
    @Override public MenuItem setShortcut(char numeric, char alpha) { numericShortcut = numeric; alphabeticShortcut = Character.toLowerCase(alpha); return this; }
    /**
     * Stores the modifiers first, then reuses the two-argument setter for the characters and the
     * lower-casing.
     */
    @Override public MenuItem setShortcut(char numeric, char alpha, int numericModifiers, int alphaModifiers) { this.numericModifiers = numericModifiers; alphabeticModifiers = alphaModifiers; return setShortcut(numeric, alpha); }
    @Override public MenuItem setNumericShortcut(char numeric) { numericShortcut = numeric; return this; }
    @Override public MenuItem setNumericShortcut(char numeric, int modifiers) { numericModifiers = modifiers; return setNumericShortcut(numeric); }
    @Override public char getNumericShortcut() { return numericShortcut; }
    @Override public int getNumericModifiers() { return numericModifiers; }
    @Override public MenuItem setAlphabeticShortcut(char alpha) { alphabeticShortcut = Character.toLowerCase(alpha); return this; }
    @Override public MenuItem setAlphabeticShortcut(char alpha, int modifiers) { alphabeticModifiers = modifiers; return setAlphabeticShortcut(alpha); }
    @Override public char getAlphabeticShortcut() { return alphabeticShortcut; }
    @Override public int getAlphabeticModifiers() { return alphabeticModifiers; }
    @Override public MenuItem setCheckable(boolean checkable) { return flag(1, checkable); }
    @Override public boolean isCheckable() { return (flags & 1) != 0; }
    @Override public MenuItem setChecked(boolean checked) { return flag(2, checked); }
    @Override public boolean isChecked() { return (flags & 2) != 0; }
    /**
     * Visibility is kept inverted in bit 8, so a new item with flags 0 is visible. Enabled has no
     * such inversion, so the same new item reports disabled until setEnabled(true) is called.
     */
    @Override public MenuItem setVisible(boolean visible) { return flag(8, !visible); }
    @Override public boolean isVisible() { return (flags & 8) == 0; }
    @Override public MenuItem setEnabled(boolean enabled) { return flag(16, enabled); }
    @Override public boolean isEnabled() { return (flags & 16) != 0; }
    /**
     * hasIconTint records that a tint was set at all, even a null one; the tint field alone cannot
     * tell that apart from never set.
     */
    @Override public MenuItem setIconTintList(ColorStateList tint) { iconTintList = tint; hasIconTint = true; return this; }
    @Override public ColorStateList getIconTintList() { return iconTintList; }
    /**
     * hasIconTintMode records the same for the mode.
     */
    @Override public MenuItem setIconTintMode(PorterDuff.Mode mode) { iconTintMode = mode; hasIconTintMode = true; return this; }
    @Override public PorterDuff.Mode getIconTintMode() { return iconTintMode; }
    /**
     * Always false, with getSubMenu returning null, since no sub-menu can be attached.
     */
    @Override public boolean hasSubMenu() { return false; }
    @Override public SubMenu getSubMenu() { return null; }
    /**
     * The listener is only stored; nothing in this class calls it.
     */
    @Override public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) { clickListener = listener; return this; }
    @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return null; }
    /**
     * Accepted and ignored, as is the flags variant below.
     */
    @Override public void setShowAsAction(int actionEnum) { }
    @Override public MenuItem setShowAsActionFlags(int actionEnum) { return this; }
    /**
     * Both action-view setters and setActionProvider throw UnsupportedOperationException. The
     * matching getters return null, and expand and collapse report false.
     */
    @Override public MenuItem setActionView(View view) { throw new UnsupportedOperationException(); }
    @Override public MenuItem setActionView(int resId) { throw new UnsupportedOperationException(); }
    @Override public View getActionView() { return null; }
    @Override public MenuItem setActionProvider(ActionProvider actionProvider) { throw new UnsupportedOperationException(); }
    @Override public ActionProvider getActionProvider() { return null; }
    @Override public boolean expandActionView() { return false; }
    @Override public boolean collapseActionView() { return false; }
    @Override public boolean isActionViewExpanded() { return false; }
    /**
     * The listener is dropped, since no action view can ever expand.
     */
    @Override public MenuItem setOnActionExpandListener(OnActionExpandListener listener) { return this; }
}
