/*
 * Shows a sticker picker: a left navigation drawer lists sticker groups, and a grid shows the
 * stickers of the chosen group, where the user can mark up to maxSelection stickers, counting
 * baseSelectedCount already picked elsewhere. Groups come from StickerCatalog first and then
 * StickerPresets, in the same order as the drawer entries, so drawer row p shows stickerGroups[p -
 * 1] because row 0 is the list header. Selection state is kept twice: in each item's selectedCount
 * and in selectedStickers. The OK button resets every count, hands the list to the
 * StickerSelectionListener and clears it. onCreateView reads the context captured in onAttach, and
 * initGrid in onActivityCreated needs the inflated view, so both rely on the normal fragment
 * lifecycle order.
 */
package com.bramerel.awesome.filter.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.editlab.photo.editor.studio.R;
import com.bramerel.awesome.filter.grid.catalog.StickerCatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸选择界面的片段
 */
public class StickerGalleryFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener {
    // 最多可选的数量
    final int maxSelection = 12;
    /**
     * Group index (not drawer row) shown first; it is static, so every instance shares it, and it
     * is read when lastTab is initialized and when the grid and drawer are set up.
     */
    public static int initialTab = 0;
    Context context;
    Activity activity;
    private LinearLayout gridContentLayout;
    // 标题文本
    TextView headerText;
    // 加载等待视图
    View progressView;
    // 加载等待任务数
    int pendingLoads = 0;

    // 回调，用于发送选择的贴纸
    StickerSelectionListener callback;

    /**
     * 贴纸选择回调接口
     */
    public interface StickerSelectionListener {
        /**
         * Receives a new array holding the stickers selected since the last OK, in tap order; the
         * fragment empties its own list right after building the array.
         */
        public void onStickersChosen(StickerGridItem[] stickers);

        /**
         * Called from onMenuToggle after every item's count and the selected list have been reset
         * while the drawer was open.
         */
        public void onSelectionCleared();
    }

    // 记录上个选择的Tab的位置
    // A nav row position: the list header comes first, so group initialTab is row initialTab + 1.
    int lastTab = initialTab + 1;
    ImageView toggleButton;
    // 切换按钮右端边缘的位置
    int toggleRightEdge = 0;
    Animation slideInAnim;
    Animation slideOutAnim;
    GridView gridView;
    // 侧边切换图标的平移
    float translationX = 0;
    StickerGridAdapter gridAdapter;

    android.support.v4.widget.DrawerLayout drawerLayout;
    ListView navDrawerList;
    /**
     * Lets the inner listener classes pass this fragment to FragmentTransaction.hide.
     */
    StickerGalleryFragment self = this;

    /*
     存储贴纸的二维数组，每一组对应一个贴纸目录
     */
    StickerGridItem[][] stickerGroups;

    View.OnClickListener menuClickListener = (new MenuClickListener());
    /**
     * Drawer entries: any catalog items first, then the built-in entries; entry i is shown at list
     * row i + 1 because of the header.
     */
    StickerNavItem[] navItems;

    // 当前选中的贴纸集合
    List<StickerGridItem> selectedStickers = new ArrayList<StickerGridItem>();
    // 已在别处选中的贴纸数量
    int baseSelectedCount = 0;

    /**
     * 填满贴纸组
     *
     * @param from   起始下标
     * @param to     结束下标（不含）
     * @param source 每一组贴纸的资源ID
     */
    private void fillStickerGroups(int from, int to, int[][] source) {
        // A null source leaves the target slots null.
        if (source == null)
            return;
        // k walks source from its first row while i walks the target range, so source must have at
        // least to - from rows; e.g. from 2 to 13 copies source[0..10] into stickerGroups[2..12].
        int k = 0;
        for (int i = from; i < to; i++) {
            int len = source[k].length;
            stickerGroups[i] = new StickerGridItem[len];
            for (int j = 0; j < len; j++) {
                // Each item starts with selectedCount 0 and loaded false.
                stickerGroups[i][j] = new StickerGridItem(source[k][j]);
            }
            k++;
        }
    }

    /**
     * 初始化网格控件并设置适配器
     */
    private void initGrid() {
        // getView() returns the inflated layout only after onCreateView, so this must run from
        // onActivityCreated or later.
        gridView = (GridView) getView().findViewById(R.id.gridView);
        /*
         * 加载每一组贴纸的资源ID
         */
        if (stickerGroups == null) {
            loadStickerGroups();
        }
        // The grid opens on the group indexed by initialTab, which matches the drawer row
        // initialTab + 1 checked in onCreateView.
        gridAdapter = new StickerGridAdapter(context, stickerGroups[initialTab], gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * 加载每一组贴纸的资源ID
     */
    private void loadStickerGroups() {
        // Catalog groups go before the preset groups so the array order matches loadNavItems,
        // where catalog entries also come first; e.g. 2 catalog groups and 11 preset groups give
        // len 13, with slots 0-1 from the catalog and 2-12 from the presets.
        int[][] catalogGroups = StickerCatalog.getStickerGroups();
        int len = StickerPresets.stickerIds.length;
        len += (catalogGroups == null ? 0 : catalogGroups.length);
        stickerGroups = new StickerGridItem[len][];
        fillStickerGroups(0, catalogGroups == null ? 0 : catalogGroups.length, catalogGroups);
        fillStickerGroups(catalogGroups == null ? 0 : catalogGroups.length, len, StickerPresets.stickerIds);
    }

    /*
    创建碎片视图并为其初始化相应的控件
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment manager attaches the returned
        // view.
        View v = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
        /*
         * 获取进度条的显示控件
         */
        progressView = v.findViewById(R.id.progress_download);
        // The progress view may be absent from the layout, so it is null-checked here and wherever
        // it is used.
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
        /*
         * 设置显示的标题文本，内容是选择 贴纸数量和最多可选数量
         */
        headerText = (TextView) v.findViewById(R.id.textView_header);
        // Starts with a zero-count header; later updates in updateSelectedCount and onItemClick
        // prepend the running total instead.
        headerText.setText(String.format(getString(R.string.sticker_items_selected_zero), maxSelection));
        /*
         * 获取贴纸菜单的控件并添加聆听器
         */
        ImageButton menuButton = (ImageButton) v.findViewById(R.id.imb_fragment_sticker_menu);
        // The menu button and the OK button share one listener that branches on the view id.
        menuButton.setOnClickListener(menuClickListener);
        /*
         * 获得内容布局
         */
        gridContentLayout = (LinearLayout) v.findViewById(R.id.grid_content_layout);

        if ("HeartCrownPhotoEditor".equals("FontStudioOverlay")) {
            gridContentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
        }
        /*
         * 获得确认选择按钮并添加聆听器
         */
        ImageButton btnOK = (ImageButton) v.findViewById(R.id.sticker_gallery_ok);
        btnOK.setOnClickListener(menuClickListener);
        /*
         * 获取侧边切换按钮
         */
        toggleButton = (ImageView) v.findViewById(R.id.toggle_button);
        /*
         * 加载滑入和滑出控件位置的动画
         */
        slideInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_galler_toggle);
        slideOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_gallery_toggle);
        // setFillAfter keeps each view at its final animated position after the animation ends.
        slideInAnim.setFillAfter(true);
        slideOutAnim.setFillAfter(true);
        //设置触摸动作监听器
        toggleButton.setOnTouchListener(new NavTouchListener());
        //提交测量任务
        toggleButton.post(new MeasureToggleTask());

        /*
         * 加载贴纸列表的项目
         */
        loadNavItems();
        /* 创建贴纸目录列表的适配器 */
        StickerNavAdapter adapter = new StickerNavAdapter(getActivity(), navItems);
        /*
         * 获取拉出式布局的控件
         */
        drawerLayout = (android.support.v4.widget.DrawerLayout) v.findViewById(R.id.layout_gallery_fragment_drawer);
        /*
         * 获取导航抽屉中的列表控件
         */
        navDrawerList = (ListView) v.findViewById(R.id.sticker_nav_drawer);
        /*
         * 为 ListView 添加头部项目
         */
        View header = inflater.inflate(R.layout.layout_sticker_header, null, false);
        // The header is added before setAdapter and marked not selectable; it takes row 0 and
        // shifts every group to row index + 1.
        navDrawerList.addHeaderView(header, null, false);

        /*
         * 为ListView设置适配器
         */
        navDrawerList.setAdapter(adapter);
        /* 设置指定项的选中状态 */
        navDrawerList.setItemChecked(initialTab + 1, true);
        //为 ListView 控件设置项目点击聆听器
        navDrawerList.setOnItemClickListener(new NavItemClickListener());
        // 新建并设置抽屉布局的事件聆听器
        drawerLayout.setDrawerListener(new DrawerEventListener());
        // Grid setup waits for onActivityCreated, where getView() returns this view.
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context and activity both hold the hosting activity; they are set here because
        // loadNavItems in onCreateView reads strings from context.
        context = getActivity();
        this.activity = getActivity();
    }

    // 设置贴纸选择后的回调接口
    public void setCallback(StickerSelectionListener callback) {
        // With no callback set, the OK button hides the fragment instead of delivering the
        // stickers.
        this.callback = callback;
    }

    /**
     * 菜单点击监听器的实现
     */
    class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Both buttons land here; the two id checks are independent, so only the branch for
            // the clicked view runs.
            int id = view.getId();
            /*
             *如果是贴纸菜单切换按钮
             */
            if (id == R.id.imb_fragment_sticker_menu) {
                onMenuToggle();
            }
            /*
             * 如果是确认按钮
             */
            if (id == R.id.sticker_gallery_ok) {
                // 创建一个处理程序的实例，用来管理线程消息队列
                // 向消息队列发送一个带延迟的消息，30 s 后生效
                // 消息处理的具体内容由传入的接口来确定
                (new Handler()).postDelayed(new DelayedHideTask(), 30000);
                /* 清理掉全部已选择的贴纸数量 */
                for (StickerGridItem[] sa : stickerGroups) {
                    // Every item in every group is reset, not only the visible group, so stale
                    // badges disappear when onHiddenChanged rebinds the grid.
                    for (StickerGridItem s : sa) {
                        s.selectedCount = 0;
                    }
                }
                // 获取选定的贴纸数量
                int num = selectedStickers.size();
                // 新建存放已选贴纸的数组
                StickerGridItem[] stickers = new StickerGridItem[num];

                // The list is copied into an array before clear(), so the callback still receives
                // the selection after the list is emptied.
                for (int i = 0; i < num; i++) {
                    stickers[i] = selectedStickers.get(i);
                }
                selectedStickers.clear();

                /* 
                 * 如果回调 变量为空，移除该片段，关闭当前界面
                 */
                if (callback == null) {
                    // Without a callback the selection is discarded and the fragment is hidden,
                    // not removed.
                    getActivity().getSupportFragmentManager().beginTransaction().hide(self).commit();
                    return;
                }
                // Stickers are delivered only when no loads are pending; otherwise this array is
                // dropped and DelayedHideTask may hide the fragment once the 30 s delay ends.
                if (pendingLoads <= 0) {
                    /*
                     * 隐藏进度控件
                     */
                    if (progressView != null) {
                        progressView.setVisibility(View.INVISIBLE);
                    }
                    if (callback != null) {
                        // 把选择的贴纸交给回调
                        callback.onStickersChosen(stickers);
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction().hide(self).commit();
                    }
                }
            }
        }

        /*
        延时隐藏任务
         */
        class DelayedHideTask implements Runnable {
            /**
             * getActivity() is checked because the fragment may have been detached during the 30 s
             * delay.
             */
            @Override
            public void run() {
                // 当仍有等待加载的任务时，执行以下操作
                if (pendingLoads > 0) {
                    // 隐藏进度条控件
                    if (progressView != null) {
                        progressView.setVisibility(View.INVISIBLE);
                    }
                    // 移除当前界面的贴纸Fragment 片段
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().hide(self).commit();
                    }
                }
            }
        }
    }

    /**
     * 处理侧边菜单的状态
     */
    public void onMenuToggle() {
        // Opens the drawer when it is closed; when it is already open, the tap clears the whole
        // selection (all groups plus the list) and notifies the callback, leaving the drawer open
        // and the header text as it was.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            /*
             * 如果抽屉已打开，清空所有选中的贴纸数据
             */
            for (StickerGridItem[] sa : stickerGroups) {
                for (StickerGridItem s : sa) {
                    s.selectedCount = 0;
                }
            }
            // 清空已选贴纸的集合
            selectedStickers.clear();
            // 通知回调选择已被清空
            callback.onSelectionCleared();

        } else {
            /*
             * 否则打开导航抽屉
             */
            drawerLayout.openDrawer(navDrawerList);
        }
    }

    /**
     * 加载左侧贴纸目录的项目
     */
    void loadNavItems() {
        // Built only once; the array is kept when the view is created again, like stickerGroups.
        if (navItems == null) {
            /* 获取额外的贴纸目录 */
            StickerNavItem[] catalogItems = StickerCatalog.getNavItems(context);
            // offset is the number of catalog entries, so the built-in entries follow them; e.g. 3
            // catalog items give an array of 14 with the built-ins at indexes 3 to 13.
            int offset = 0;
            /* 
             * 如果 StickerCatalog 类中 贴纸总目录不为空
             */
            if (catalogItems != null) {
                offset += catalogItems.length;
                // 将目录长度进行初始化
                navItems = new StickerNavItem[catalogItems.length + 11];
                for (int i = 0; i < catalogItems.length; i++) {
                    navItems[i] = catalogItems[i];
                }
            } else {
                // 将目录长度进行初始化
                navItems = new StickerNavItem[11];
            }

            // Built-in entries must stay in the same order as the preset groups so that each
            // drawer row maps to the matching stickerGroups slot.
            navItems[offset + 0] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_accessory), R.drawable.list_accessory, 101);
            navItems[offset + 1] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_cat_face), R.drawable.list_cat_face_44, 102);
            navItems[offset + 2] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_dog_face), R.drawable.list_dog_face, 103);
            navItems[offset + 3] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_emoji), R.drawable.list_emoji, 104);
            navItems[offset + 4] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_monster), R.drawable.list_monster, 105);
            navItems[offset + 5] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_glasses), R.drawable.list_glasses, 106);
            navItems[offset + 6] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_hat), R.drawable.list_hat_18, 107);
            navItems[offset + 7] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_flower_crown), R.drawable.list_flower_crown_17, 108);
            navItems[offset + 8] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_rainbow), R.drawable.list_rainbow_05, 109);
            navItems[offset + 9] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_text), R.drawable.list_text_04, 110);
            navItems[offset + 10] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_others), R.drawable.list_other_48, 111);
            /*
             * 如果没有额外的目录，为部分项目设置新标记
             */
            if (catalogItems == null) {
                // With no catalog items, offset is 0, so these indexes are the text, monster and
                // emoji entries.
                navItems[9].newBadge = true;
                navItems[4].newBadge = true;
                navItems[3].newBadge = true;
            }
        }
    }

    // 空实现
    void onGridReady() {
    }

    /**
     * 测量侧边切换图标的右边缘位置
     */
    void measureToggle() {
        // 定义用来存储坐标点的一维数组
        int[] xy = new int[2];
        // 先获得侧边切换按钮的位置
        toggleButton.getLocationOnScreen(xy);
        // 当前按钮的宽度加上其坐标点的偏移量
        toggleRightEdge = toggleButton.getWidth() + xy[0];
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding after OK resets every selectedCount, so on being shown again the adapter is
        // refreshed and visible cells are redrawn; gridView stays null until onActivityCreated has
        // run.
        if (gridView != null && !hidden) {
            gridAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // 设置已选贴纸的基础数量并更新标题
    public void updateSelectedCount(int newSelectionCount) {
        // The value is stored, not added: the header shows baseSelectedCount plus this fragment's
        // own selections, e.g. 3 + 2 is shown as 5.
        baseSelectedCount = newSelectionCount;
        if (headerText != null) {
            headerText.setText(Integer.valueOf(baseSelectedCount + selectedStickers.size()).toString()
                    + String.format(getString(R.string.sticker_items_selected), maxSelection));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化网格控件
        initGrid();
        // 调用预留的空方法
        onGridReady();
        // 当抽屉布局不为空时，向消息队列提交一条延时执行的消息
        // 这里的延时为 600 毫秒，消息处理方法为 OpenDrawerTask 类
        if (drawerLayout != null) {
            // Posting to the view defers the open until the queued layout work has run; the null
            // check covers a layout without the drawer.
            drawerLayout.postDelayed(new OpenDrawerTask(), 600);
        }
    }

    /**
     * 打开抽屉的任务
     */
    class OpenDrawerTask implements Runnable {
        @Override
        public void run() {
            // navDrawerList is the drawer child, so openDrawer opens that particular drawer.
            drawerLayout.openDrawer(navDrawerList);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 当前选择贴纸数量与基本已选中的数量已经达到最大限制时，弹出数量已经达到最大限制的提示
        if (baseSelectedCount + selectedStickers.size() >= maxSelection && gridAdapter.stickers[position].selectedCount == 0) {
            // The limit blocks only new selections: with base 4 and 8 picked, the total of 12
            // reaches maxSelection, so tapping an unselected sticker shows this dialog while
            // tapping a selected one still deselects it.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(String.format(getString(R.string.sticker_choose_limit), maxSelection));
            builder.setPositiveButton("OK", new EmptyDialogClickListener());
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // 当选中的贴纸数为 0 时，将其置为 1
            if (gridAdapter.stickers[position].selectedCount == 0) {
                // selectedCount only toggles between 0 and 1 here, so 1 means selected.
                gridAdapter.stickers[position].selectedCount++;
            } else {
                // 否则，直接将其置为 0
                gridAdapter.stickers[position].selectedCount = 0;
            }

            // 获取被点击项目中的选中标记控件
            ImageView selectedImage = (ImageView) view.findViewById(R.id.image_view_item_selected);
            // 根据点击的贴纸的选择数和控件的可视化情况更改控件的可视化程度
            if ((selectedImage.getVisibility() == View.INVISIBLE) && (gridAdapter.stickers[position].selectedCount == 1)) {
                // The badge on the tapped cell is changed directly rather than by re-binding
                // through the adapter.
                selectedImage.setVisibility(View.VISIBLE);
            }
            // 如果已取消选择且标记可见，则隐藏标记
            if ((selectedImage.getVisibility() == View.VISIBLE) && (gridAdapter.stickers[position].selectedCount == 0)) {
                selectedImage.setVisibility(View.INVISIBLE);
            }

            // 获取被点击的贴纸对象
            StickerGridItem sticker = gridAdapter.stickers[position];

            if (gridAdapter.stickers[position].selectedCount != 1) {
                // Removal is by reference and stops at the first match; an item is added only when
                // its count becomes 1, so it appears in the list at most once.
                for (int i = 0; i < selectedStickers.size(); i++) {
                    if (selectedStickers.get(i) == sticker) {
                        selectedStickers.remove(i);
                        break;
                    }
                }
            } else {
                selectedStickers.add(gridAdapter.stickers[position]);
            }
            // Shows the combined total, e.g. base 2 plus 3 picked here gives "5" followed by the
            // formatted suffix.
            headerText.setText(Integer.valueOf(baseSelectedCount + selectedStickers.size()).toString()
                    + String.format(getString(R.string.sticker_items_selected), maxSelection));
        }
    }

    /**
     * 测量切换按钮位置的任务
     */
    class MeasureToggleTask implements Runnable {
        @Override
        public void run() {
            // Posted from onCreateView so it runs after layout; the right edge is the button's
            // on-screen x plus its width, e.g. x 0 and width 48 give 48, and onDrawerSlide
            // measures again while this is still 0 or less.
            measureToggle();
        }
    }

    /*
    对菜单项目点击监听器的实现
     */
    class NavItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 关闭导航抽屉
            drawerLayout.closeDrawer(navDrawerList);
            if ("HeartCrownPhotoEditor".equals("FontStudioOverlay")) {
                if (position == 1) {
                    gridContentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
                } else {
                    gridContentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background));
                }
            }

            // 如果，当前贴纸目录不等于上一个贴纸目录，进行相应的处理
            if (lastTab != position) {
                // Re-tapping the current row skips the swap and the scroll; the groups are loaded
                // here as well in case they are still null.
                if (stickerGroups == null) {
                    loadStickerGroups();
                }
                // Rows start at 1 because of the header, so row p shows stickerGroups[p - 1]; e.g.
                // row 1 is the first group.
                gridAdapter.setStickers(stickerGroups[position - 1]);
                gridView.smoothScrollToPosition(0);
                // setStickers only swaps the array, so notifyDataSetChanged is needed for the grid
                // to query getCount and getView again.
                gridAdapter.notifyDataSetChanged();
            }
            // 修改上一个贴纸目录 的下标取值
            lastTab = position;
        }
    }

    /**
     * 导航栏触碰事件聆听器
     */
    class NavTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // 打开左侧的贴纸目录列表
            drawerLayout.openDrawer(navDrawerList);

            // Returning true consumes every touch event, so each event of a gesture, not just the
            // first, calls openDrawer.
            return true;
        }
    }

    /**
     * 抽屉布局的聆听器
     */
    class DrawerEventListener extends android.support.v4.widget.DrawerLayout.SimpleDrawerListener {

        @Override
        @SuppressLint("NewApi")
        public void onDrawerOpened(android.view.View drawerView) {
            super.onDrawerOpened(drawerView);
        }

        // 抽屉滑动时平移侧边切换按钮
        @SuppressLint("NewApi")
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Measures again if the posted measurement has not yet given a positive edge.
            if (toggleRightEdge <= 0) {
                measureToggle();
            }
            // 计算所需的滑动长度
            translationX = -slideOffset * toggleRightEdge;
            // 滑动侧边切换按钮
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // translationX is -slideOffset times the right edge: with an edge of 48, half open
                // gives -24 and fully open gives -48, moving the button left by its full
                // right-edge distance as the drawer covers it; setX exists only from API 11, hence
                // the version check.
                toggleButton.setX(translationX);
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerClosed(View drawerView) {
        }

        // 抽屉状态改变时的处理
        @Override
        public void onDrawerStateChanged(int newState) {
            if (newState == android.support.v4.widget.DrawerLayout.STATE_SETTLING) {
                drawerLayout.isDrawerOpen(Gravity.LEFT);
            }
        }
    }

    /**
     * 空白对话框点击监听器
     */
    class EmptyDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }
}
