package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        /** 卡片背景颜色 */
        public static final int cardBackgroundColor = 2130968725;
        /** 卡片圆角半径 */
        public static final int cardCornerRadius = 2130968726;
        /** 卡片默认阴影高度 */
        public static final int cardElevation = 2130968727;
        /** 最大阴影高度 */
        public static final int cardMaxElevation = 2130968729;
        /** 是否防止内容与圆角重叠 */
        public static final int cardPreventCornerOverlap = 2130968730;
        /** 是否使用兼容内边距 */
        public static final int cardUseCompatPadding = 2130968731;
        /** 卡片默认样式 */
        public static final int cardViewStyle = 2130968732;
        /** 左右上下统一内边距 */
        public static final int contentPadding = 2130968890;
        /** 底部内边距 */
        public static final int contentPaddingBottom = 2130968891;
        /** 左侧内边距 */
        public static final int contentPaddingLeft = 2130968893;
        /** 右侧内边距 */
        public static final int contentPaddingRight = 2130968894;
        /** 顶部内边距 */
        public static final int contentPaddingTop = 2130968896;

        private attr() {
        }
    }

    /** 颜色资源 */
    public static final class color {
        /** 深色主题卡片背景色 */
        public static final int cardview_dark_background = 2131099690;
        /** 浅色主题卡片背景色 */
        public static final int cardview_light_background = 2131099691;
        /** 阴影结束色 */
        public static final int cardview_shadow_end_color = 2131099692;
        /** 阴影开始色 */
        public static final int cardview_shadow_start_color = 2131099693;

        private color() {
        }
    }

    /** 尺寸资源 */
    public static final class dimen {
        /** CardView兼容阴影内边距 */
        public static final int cardview_compat_inset_shadow = 2131165266;
        /** 默认阴影高度 */
        public static final int cardview_default_elevation = 2131165267;
        /** 默认圆角半径 */
        public static final int cardview_default_radius = 2131165268;

        private dimen() {
        }
    }

    /** 样式资源 */
    public static final class style {
        /** CardView基础样式 */
        public static final int Base_CardView = 2131820560;
        /** CardView默认样式 */
        public static final int CardView = 2131820827;
        /** CardView深色主题样式 */
        public static final int CardView_Dark = 2131820828;
        /** CardView浅色主题样式 */
        public static final int CardView_Light = 2131820829;

        private style() {
        }
    }

    /** 自定义属性数组及索引（对应xml中的declare-styleable） */
    public static final class styleable {
        /** 系统定义的最小高度索引 */
        public static final int CardView_android_minHeight = 1;
        /** 系统定义的最小宽度索引 */
        public static final int CardView_android_minWidth = 0;
        /** 卡片背景颜色的属性索引 */
        public static final int CardView_cardBackgroundColor = 2;
        /** 卡片圆角半径的属性索引 */
        public static final int CardView_cardCornerRadius = 3;
        /** 卡片默认阴影高度的属性索引 */
        public static final int CardView_cardElevation = 4;
        /** 最大阴影高度的属性索引 */
        public static final int CardView_cardMaxElevation = 5;
        /** 是否防止内容与圆角重叠的属性索引 */
        public static final int CardView_cardPreventCornerOverlap = 6;
        /** 是否使用兼容内边距的属性索引 */
        public static final int CardView_cardUseCompatPadding = 7;
        /** 统一内边距的属性索引 */
        public static final int CardView_contentPadding = 8;
        /** 底部内边距的属性索引 */
        public static final int CardView_contentPaddingBottom = 9;
        /** 左侧内边距的属性索引 */
        public static final int CardView_contentPaddingLeft = 10;
        /** 右侧内边距的属性索引 */
        public static final int CardView_contentPaddingRight = 11;
        /** 顶部内边距的属性索引 */
        public static final int CardView_contentPaddingTop = 12;
        /** CardView的属性数组（包含系统属性+自定义属性） */
        public static final int[] CardView = {
            16843071, 16843072, 2130968725, 2130968726,
            2130968727, 2130968729, 2130968730, 2130968731,
            2130968890, 2130968891, 2130968893, 2130968894,
            2130968896
        };

        private styleable() {
        }
    }
}
