/*
 * Keeps one icon drawn over other apps for as long as the service runs. onCreate inflates the
 * icon, places it from the stored size, opacity and x/y, and adds it to the window manager. Its
 * touch listener tells a drag from a tap by the touch slop: a drag moves and saves the icon, and a
 * tap opens or closes the panel. The panel's buttons change the stored chest position or pattern
 * through SettingsStore, then redraw the panel with ChestUtils.updateFloatingWindow. onDestroy
 * saves the place and removes both windows, and the static fields let other classes reach the
 * running service and its icon.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.model.Chest;
import eu.ralnerel.ultimatechesttrackerforclash.model.Chest.ChestType;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

/**
 * The floating window: a draggable icon drawn over other apps at the stored place, size (px) and
 * opacity. A tap opens or closes a panel with the tracker, whose buttons register the next chest
 * and undo as the tracker screen does. Started and stopped by ChestUtils.startFloatingWindow and
 * stopFloatingWindow.
 */
public class FloatingWindowIcon extends Service {
    /**
     * Set in onCreate and cleared in onDestroy; the touch listener passes it to SettingsStore as
     * the Context.
     */
    private static FloatingWindowIcon instance;
    private static WindowManager windowManager;
    /**
     * Null while the service is not running.
     */
    private static RelativeLayout chatHead;
    /**
     * Null while the panel is closed.
     */
    private View panel;

    public static WindowManager getWindowManager() {
        return windowManager;
    }

    public static RelativeLayout getChatHead() {
        return chatHead;
    }

    public static FloatingWindowIcon getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Android O and later accept only TYPE_APPLICATION_OVERLAY for windows over other apps; older
     * versions use TYPE_PHONE.
     */
    private static int overlayType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        chatHead = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.floating_window_icon, null);
        // The stored opacity is counted in tenths: 7 gives 0.7, and 10 gives a fully opaque icon.
        chatHead.setAlpha(SettingsStore.getFloatingWidgetAlpha(this) / 10f);

        // The size is in pixels, as the settings slider sets it, and the icon stays square.
        int size = SettingsStore.getFloatingWidgetSize(this);
        // Not focusable, so keys and the keyboard stay with the app underneath; translucent, so
        // the alpha set above shows through.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With top-start gravity, x and y are offsets from the top and start edges of the screen,
        // the same values that updatePosition limits and onDestroy saves.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = SettingsStore.getFloatingWidgetX(this);
        params.y = SettingsStore.getFloatingWidgetY(this);

        // A finger that moves no farther than this in either axis still counts as a tap.
        final int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        chatHead.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float touchX;
            private float touchY;
            private boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The window's place and the finger's screen position are both taken at
                        // the press. Raw coordinates are used because the icon moves under the
                        // finger, so coordinates relative to it would shift.
                        initialX = params.x;
                        initialY = params.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        dragged = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - touchX);
                        int dy = (int) (event.getRawY() - touchY);
                        // Once either offset passes the slop, dragged stays true until the next
                        // press. With a slop of 8, a 5px wobble leaves the icon still. At 12px it
                        // jumps to the start place plus 12, because the offset is measured from
                        // the press and no distance is lost.
                        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            dragged = true;
                        }
                        if (dragged) {
                            params.x = initialX + dx;
                            params.y = initialY + dy;
                            windowManager.updateViewLayout(chatHead, params);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (dragged) {
                            // Keeps x within the screen's width; y is saved as dragged, with no
                            // limit.
                            updatePosition(params.x);
                            SettingsStore.setFloatingWidgetX(instance, params.x);
                            SettingsStore.setFloatingWidgetY(instance, params.y);
                        } else {
                            // A press and release that never passed the slop is a tap.
                            togglePanel();
                        }
                        return true;
                }
                // Other actions, such as a cancel, are not consumed and change nothing.
                return false;
            }
        });

        windowManager.addView(chatHead, params);
    }

    /**
     * Moves the icon to x, kept inside the screen's width for its current size.
     */
    public void updatePosition(int x) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) chatHead.getLayoutParams();
        // With a 1080px wide screen and a 150px icon, maxX is 930, so x = 1000 becomes 930 and x =
        // -20 becomes 0. An icon wider than the screen gives a negative maxX, and x then becomes
        // 0.
        int maxX = getResources().getDisplayMetrics().widthPixels - params.width;
        params.x = Math.max(0, Math.min(x, maxX));
        windowManager.updateViewLayout(chatHead, params);
    }

    /**
     * The panel field holds the toggle's state: a tap with the panel open closes it, and otherwise
     * a new panel is built and shown.
     */
    private void togglePanel() {
        if (panel != null) {
            closePanel();
            return;
        }
        // Inflated with no parent, because the panel is a window of its own.
        panel = LayoutInflater.from(this).inflate(R.layout.floating_window_panel, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Centred on the screen, wherever the icon is.
        params.gravity = Gravity.CENTER;

        panel.findViewById(R.id.btnClose_fw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
            }
        });
        // The chest's picture and its plus sign both register it. The letter is what an unknown
        // position adds to the pattern.
        setRegisterListener(R.id.imageViewSilver_fw, R.id.plusSilver_fw, ChestType.SILVER, "s");
        setRegisterListener(R.id.imageViewGolden_fw, R.id.plusGolden_fw, ChestType.GOLD, "g");
        setRegisterListener(R.id.imageViewGiant_fw, R.id.plusGiant_fw, ChestType.GIANT, "i");
        setRegisterListener(R.id.imageViewMagical_fw, R.id.plusMagical_fw, ChestType.MAGIC, "m");
        panel.findViewById(R.id.buttonUndo_fw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });

        windowManager.addView(panel, params);
        // Fills the new panel from the current state; each button calls this again after its
        // change.
        ChestUtils.updateFloatingWindow(panel);
    }

    /**
     * Callers reach this only while a panel is open. Clearing the field lets the next tap build a
     * new one.
     */
    private void closePanel() {
        windowManager.removeView(panel);
        panel = null;
    }

    private void setRegisterListener(int imageId, int plusId, final ChestType type, final String code) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerChest(type, code);
            }
        };
        panel.findViewById(imageId).setOnClickListener(listener);
        panel.findViewById(plusId).setOnClickListener(listener);
    }

    /**
     * As RegisterChestPopup: with a known position it advances it by one and clears the pattern;
     * otherwise it appends the chest's letter to the pattern.
     */
    private void registerChest(ChestType type, String code) {
        // Without a known position the chest gets no id, but it still becomes lastChest.
        Chest chest = new Chest(type);
        Chest selectedChest = ChestUtils.getSelectedChest(this);

        if (selectedChest != null) {
            SettingsStore.setChestId(this, ChestUtils.wrapIndex(selectedChest.getId() + 1));
            SettingsStore.setChestsPattern(this, "");
            // The id is read back from the store, so the chest gets the wrapped value that was
            // saved.
            chest.setId(SettingsStore.getChestId(this));
        } else
            SettingsStore.setChestsPattern(this, SettingsStore.getChestsPattern(this) + code);

        ChestUtils.lastChest = chest;
        ChestUtils.updateFloatingWindow(panel);
    }

    /**
     * As the tracker's undo: with a known position it steps back one (0 wraps to 239) and drops
     * the pattern; otherwise it trims the pattern's last letter.
     */
    private void undo() {
        Chest selectedChest = ChestUtils.getSelectedChest(this);
        if (selectedChest != null) {
            SettingsStore.setChestId(this, selectedChest.getId() != 0 ? selectedChest.getId() - 1 : 239);
            SettingsStore.setChestsPattern(this, null);
        } else {
            String s = SettingsStore.getChestsPattern(this);
            // A null or empty pattern is left as it is; "sgm" becomes "sg".
            if (s != null && s.length() > 0) {
                SettingsStore.setChestsPattern(this, s.substring(0, s.length() - 1));
            }
        }
        ChestUtils.updateFloatingWindow(panel);
    }

    /**
     * Saves the icon's place and removes the icon and any open panel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The place is read before the views are removed, and the panel is closed first so no
        // overlay is left behind.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) chatHead.getLayoutParams();
        SettingsStore.setFloatingWidgetX(this, params.x);
        SettingsStore.setFloatingWidgetY(this, params.y);
        if (panel != null) {
            closePanel();
        }
        windowManager.removeView(chatHead);
        // Cleared so that getChatHead and getInstance show the service has stopped.
        chatHead = null;
        instance = null;
    }
}
