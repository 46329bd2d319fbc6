package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Stand-in for the design library's BottomNavigationView (an AAR that Maven cannot put on a class
 * path): one tappable item (with the menu item's id) per entry of the menu named by the layout's
 * app:menu. A tap asks the listener and checks the item when it answers true; the checked item
 * is shown bold and white.
 */
public class BottomNavigationView extends LinearLayout {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private OnNavigationItemSelectedListener listener;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        menu = new PopupMenu(context, this).getMenu();
        int menuAttr = getResources().getIdentifier("menu", "attr", context.getPackageName());
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{menuAttr});
        int menuRes = values.getResourceId(0, 0);
        values.recycle();
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // Each item is a text-only label in this stub, while the design library view also
            // shows the menu item's icon.
            TextView view = new TextView(context);
            view.setId(item.getItemId());
            view.setText(item.getTitle());
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 24, 0, 24);
            view.setOnClickListener(v -> {
                // With no listener set, a tap checks nothing in this stub, unlike the design
                // library, which selects the tapped item when no listener is set.
                if (listener != null && listener.onNavigationItemSelected(item)) {
                    item.setChecked(true);
                    invalidate();
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        if (menu.size() > 0) {
            menu.getItem(0).setChecked(true);
        }
        setWillNotDraw(false);
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public Menu getMenu() {
        return menu;
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        for (int i = 0; i < getChildCount() && i < menu.size(); i++) {
            TextView view = (TextView) getChildAt(i);
            boolean checked = menu.getItem(i).isChecked();
            view.setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);
            // The checked and unchecked colours are fixed in this stub, while the design library
            // view takes them from its item colour attributes.
            view.setTextColor(checked ? Color.WHITE : Color.rgb(0xDD, 0xDD, 0xDD));
        }
        super.dispatchDraw(canvas);
    }
}
