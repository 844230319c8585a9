/*
 * Holds the settings for rendering a recording card, with nested builders that assemble them step
 * by step. A caller fills a RenderConfigBuilder, adding ItemConfig entries made by
 * ItemConfigBuilder, each of which carries FunctionConfig buttons, often the shared Functions
 * constants. build() passes everything to the private constructor, which converts the colour and
 * resolves the dark-mode default, then applies the font rate and scale through setters. After
 * building, lookups such as isAsrEditable, isShowMarks and isKeyBoardCoverControlBtn search the
 * item list for the first entry whose type is "text". Lists given to the builders are stored by
 * reference rather than copied, so later changes to them reach already-built objects.
 */
package com.hihonor.hivoice.manager.config;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.entity.AIBlockItem;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ColorUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.HiVoiceUtils;
import com.hihonor.hivoice.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Instances can only be made through RenderConfigBuilder.build(), because the constructor is
 * private.
 */
public class RenderConfig {
    /**
     * Returns whatever was passed to setAsrStatus on the builder, or null if that setter was never
     * called.
     */
    public AsrStatus getAsrState() {
        return asrState;
    }
    private AsrStatus asrState;
    private List<ItemConfig> items;
    private boolean darkMode = false;
    private boolean showSpeaker;
    private transient boolean showAIBlock = false; // 是否显示AI总结块
    /**
     * Written only by setAiBlocks. A varargs call with no arguments stores an empty array.
     */
    private AIBlockItem[] aiBlocks;
    /**
     * Both here and in the builder, -1 is the default used when no source is set.
     */
    private int reportSource = -1;  // 上报数据的来源 -1是未知
    private String status; // 录音状态
    /**
     * The constructor never assigns env, fontWeight or backgroundColor, so those keep these
     * initial values on every instance. The constructor does overwrite dir.
     */
    private String env = "android";
    private int fontWeight = 400;
    private String dir = "ltr";
    private String backgroundColor = "rgba(0, 0, 0, 0)"; // 背景色
    /**
     * The constructor replaces this empty map with the map returned by I18nMapHelper.getMap() at
     * build time.
     */
    private Map<String, String> i18n = new HashMap<>();
    private boolean supportOfflineAsr = false; // 语言是否支持离线语音转写
    private String type; // 当前卡片类型
    private boolean displayReverse = false; // 是否转写文本显示翻转
    private String activeColor; // 激活色
    /**
     * This is not a constructor argument. RenderConfigBuilder.build() copies it in through
     * setFontSizeRate after construction, and does the same for scale.
     */
    private int fontSizeRate = 1; // 字体大小倍率
    private float scale = 1.0f; // 展示比例

    private transient String aiSummaryDataId;
    private transient int mStyleType;   //样式类型
    private transient boolean mIsSupportAsrAbility = true; // AI特性是否支持语音转写
    private transient boolean mIsSupportTranslatorAbility = true; // AI特性是否支持翻译
    private transient boolean mIsSupportOfflineAsrAbility = true; // AI特性是否支持离线转写
    private transient boolean mIsSupportOfflineTranslatorAbility = true; // AI特性是否支持离线翻译
    private transient boolean mIsOnlySupportChineseAbility; // AI特性是否只支持中文
    private transient boolean mIsOnlySupportChineseAndEnglishAbility;   // AI特性是否只支持中文和英文
    private transient boolean mIsSupportAllLanguageAbility = true; // AI特性是否支持所有语种
    private TransStatus translateState; // 翻译状态

    /**
     * The parameter order must match the argument list in RenderConfigBuilder.build(). Many of the
     * boolean parameters sit next to each other, so swapping two of them still compiles but
     * silently mixes up the flags.
     */
    private RenderConfig(List<ItemConfig> items,
                         int activeColorIntValue,
                         String status,
                         AsrStatus asrStateP,
                         TransStatus translateStateP,
                         Boolean userDarkMode,
                         boolean showSpeaker,
                         String direction,
                         String type,
                         boolean supportOfflineAsr,
                         String aiSummaryDataId,
                         boolean displayReverse,
                         boolean showAIBlock,
                         int mStyleType,
                         boolean isSupportAsrAbility,
                         boolean isSupportTranslatorAbility,
                         boolean isSupportOfflineAsrAbility,
                         boolean isSupportOfflineTranslatorAbility,
                         boolean isOnlySupportChineseAbility,
                         boolean isOnlySupportChineseAndEnglishAbility,
                         boolean isSupportAllLanguageAbility,
                         int reportSource
                         ) {
        this.items = items;
        // The builder's integer colour is stored as the string form produced by
        // ColorUtils.toRgbaString.
        this.activeColor = ColorUtils.toRgbaString(activeColorIntValue);
        this.status = status;
        this.asrState = asrStateP;
        this.translateState = translateStateP;
        // A null value means setDarkMode was never called on the builder. In that case the system
        // dark-mode state is read once, at construction. An explicit true or false always takes
        // precedence.
        this.darkMode = userDarkMode != null ? userDarkMode : UiUtils.isDarkMode(ContextUtils.getAppContext());
        this.showSpeaker = showSpeaker;
        this.dir = direction;
        this.i18n = I18nMapHelper.getMap();
        this.type = type;
        this.supportOfflineAsr = supportOfflineAsr;
        this.aiSummaryDataId = aiSummaryDataId;
        this.displayReverse = displayReverse;
        this.showAIBlock = showAIBlock;
        this.mStyleType = mStyleType;
        this.mIsSupportAsrAbility = isSupportAsrAbility;
        this.mIsSupportTranslatorAbility = isSupportTranslatorAbility;
        this.mIsSupportOfflineAsrAbility = isSupportOfflineAsrAbility;
        this.mIsSupportOfflineTranslatorAbility = isSupportOfflineTranslatorAbility;
        this.mIsOnlySupportChineseAbility = isOnlySupportChineseAbility;
        this.mIsOnlySupportChineseAndEnglishAbility = isOnlySupportChineseAndEnglishAbility;
        this.mIsSupportAllLanguageAbility = isSupportAllLanguageAbility;
        this.reportSource = reportSource;
    }

    public boolean isSupportOfflineAsrAbility() {
        return mIsSupportOfflineAsrAbility;
    }

    public boolean isSupportOfflineTranslatorAbility() {
        return mIsSupportOfflineTranslatorAbility;
    }

    public int getFontSizeRate() {
        return fontSizeRate;
    }

    /**
     * Called by RenderConfigBuilder.build() right after construction. Calling it later overwrites
     * the built value.
     */
    public void setFontSizeRate(int fontSizeRate) {
        this.fontSizeRate = fontSizeRate;
    }

    /**
     * Every setter returns this so calls can be chained. All unset values come from the field
     * initializers below. The items list is handed to the built config as the same object, so
     * calling addItem after build() also changes that config's items.
     */
    public static class RenderConfigBuilder {
        private List<ItemConfig> items = new ArrayList<>();
        /**
         * This default integer goes through ColorUtils.toRgbaString in the RenderConfig
         * constructor unless setActiveColor replaces it.
         */
        private int activeColorIntValue = -2514176; // 激活色
        private String status = "";
        /**
         * Kept as a Boolean so that null can mean "not chosen". That null tells the RenderConfig
         * constructor to fall back to the system dark-mode state.
         */
        private Boolean userDarkMode = null;
        private boolean showSpeaker = true;
        /**
         * Evaluated once, when the builder is created, from UiUtils.isRtl(). setDirection
         * overrides it.
         */
        private String dir = UiUtils.isRtl()? "rtl" : "ltr";
        private String type = "call";
        private boolean supportOfflineAsr = false;
        private String aiSummaryDataId;
        private boolean displayReverse = false;
        private AsrStatus asrState;
        private TransStatus translateState;
        /**
         * fontSizeRate and scale are not constructor arguments. build() applies them afterwards
         * through setters.
         */
        private int fontSizeRate = 1;
        private float scale = 1.0f;
        private int reportSource = -1;

        public RenderConfigBuilder setShowAIBlock(boolean showAIBlock) {
            this.showAIBlock = showAIBlock;
            return this;
        }

        private transient boolean showAIBlock = false;


        public RenderConfigBuilder setStyleType(int styleType) {
            this.mStyleType = styleType;
            return this;
        }

        /**
         * Defaults to 0 unless setStyleType is called. It is passed straight through to
         * RenderConfig.getStyleType().
         */
        private transient int mStyleType; //样式类型

        public RenderConfigBuilder setSupportAsrAbility(boolean isSupportAsrAbility) {
            this.mIsSupportAsrAbility = isSupportAsrAbility;
            return this;
        }

        public RenderConfigBuilder setSupportTranslatorAbility(boolean isSupportTranslatorAbility) {
            this.mIsSupportTranslatorAbility = isSupportTranslatorAbility;
            return this;
        }

        public RenderConfigBuilder setSupportOfflineAsrAbility(boolean isSupportOfflineAsrAbility) {
            this.mIsSupportOfflineAsrAbility = isSupportOfflineAsrAbility;
            return this;
        }

        public RenderConfigBuilder setSupportOfflineTranslatorAbility(boolean isSupportOfflineTranslatorAbility) {
            this.mIsSupportOfflineTranslatorAbility = isSupportOfflineTranslatorAbility;
            return this;
        }

        public RenderConfigBuilder setSupportOnlyChineseAbility(boolean isOnlySupportChineseAbility) {
            this.mIsOnlySupportChineseAbility = isOnlySupportChineseAbility;
            return this;
        }

        public RenderConfigBuilder setSupportOnlyChineseAndEnglishAbility(boolean isOnlySupportChineseAndEnglishAbility) {
            this.mIsOnlySupportChineseAndEnglishAbility = isOnlySupportChineseAndEnglishAbility;
            return this;
        }

        public RenderConfigBuilder setSupportAllLanguageAbility(boolean isSupportAllLanguageAbility) {
            this.mIsSupportAllLanguageAbility = isSupportAllLanguageAbility;
            return this;
        }

        /**
         * The support flags default to true. The two "only Chinese" flags default to false.
         * build() passes all seven in this order.
         */
        private transient boolean mIsSupportAsrAbility = true; // AI特性是否支持语音转写
        private transient boolean mIsSupportTranslatorAbility = true; // AI特性是否支持翻译
        private transient boolean mIsSupportOfflineAsrAbility = true; // AI特性是否支持离线转写
        private transient boolean mIsSupportOfflineTranslatorAbility = true; // AI特性是否支持离线翻译
        private transient boolean mIsOnlySupportChineseAbility; // AI特性是否只支持中文
        private transient boolean mIsOnlySupportChineseAndEnglishAbility; // AI特性是否只支持中文和英文
        private transient boolean mIsSupportAllLanguageAbility = true; // AI特性是否支持所有语种
        public int getFontSizeRate() {
            return fontSizeRate;
        }

        public RenderConfigBuilder setFontSizeRate(int fontSizeRate) {
            this.fontSizeRate = fontSizeRate;
            return this;
        }

        /**
         * Holds no logic. Every default comes from the field initializers.
         */
        public RenderConfigBuilder() {

        }

        /**
         * Each call makes a new RenderConfig, but every config built from the same builder shares
         * this builder's items list.
         */
        public RenderConfig build() {
            RenderConfig renderConfig = new RenderConfig(items, activeColorIntValue, status, asrState, translateState,
                userDarkMode, showSpeaker, dir, type, supportOfflineAsr, aiSummaryDataId, displayReverse,
                showAIBlock, mStyleType, mIsSupportAsrAbility, mIsSupportTranslatorAbility, mIsSupportOfflineAsrAbility,
                mIsSupportOfflineTranslatorAbility, mIsOnlySupportChineseAbility, mIsOnlySupportChineseAndEnglishAbility,
                mIsSupportAllLanguageAbility, reportSource);
            // These two values must be set here because the constructor has no parameters for
            // them.
            renderConfig.setFontSizeRate(fontSizeRate);
            renderConfig.setScale(scale);
            return renderConfig;
        }

        /**
         * A "progress" item gets the private PLAY_PROGRESS button appended to its own btns list.
         * That list is the same object as its ItemConfigBuilder's functions list. Adding the same
         * progress item twice appends the button twice, and a null argument throws on
         * itemConfig.type.
         */
        public RenderConfigBuilder addItem(ItemConfig itemConfig){
            if ("progress".equals(itemConfig.type)) {
                // 进度卡片附带进度控件
                itemConfig.btns.add(Functions.PLAY_PROGRESS);
            }
            items.add(itemConfig);
            return this;
        }
        public RenderConfigBuilder setActiveColor(int activeColorIntValue){
            this.activeColorIntValue = activeColorIntValue;
            return this;
        }
        public RenderConfigBuilder setAsrStatus(AsrStatus asrState){
            this.asrState = asrState;
            return this;
        }
        public RenderConfigBuilder setTransStatus(TransStatus translateStatus){
            this.translateState = translateStatus;
            return this;
        }
        public RenderConfigBuilder setStatus(String status){
            this.status = status;
            return this;
        }
        /**
         * Any call, even setDarkMode(false), makes userDarkMode non-null, which turns off the
         * system-state fallback.
         */
        public RenderConfigBuilder setDarkMode(boolean darkMode){
            this.userDarkMode = darkMode;
            return this;
        }
        public RenderConfigBuilder setShowSpeaker(boolean showSpeaker){
            this.showSpeaker = showSpeaker;
            return this;
        }
        /**
         * The value is passed to the constructor unchanged, replacing the RTL-based default.
         */
        public RenderConfigBuilder setDirection(String direction){
            this.dir = direction;
            return this;
        }
        public RenderConfigBuilder setType(String type){
            this.type = type;
            return this;
        }
        public RenderConfigBuilder setSupportOfflineAsr(boolean supportOfflineAsr){
            this.supportOfflineAsr = supportOfflineAsr;
            return this;
        }
        public RenderConfigBuilder setAiSummaryDataId(String summaryId){
            this.aiSummaryDataId = summaryId;
            return this;
        }
        public RenderConfigBuilder setDisplayReverse(boolean displayReverse){
            this.displayReverse = displayReverse;
            return this;
        }
        /**
         * Stored unchanged and read back through getReportSource(). The default is -1.
         */
        public RenderConfigBuilder setReportSource(int source){
            this.reportSource = source;
            return this;
        }

        /**
         * Copied into the built config through setScale after construction.
         */
        public RenderConfigBuilder setScale(float scale) {
            this.scale = scale;
            return this;
        }
    }

    /**
     * Uses the first item whose type is "text". Returns false when there is no such item.
     * Otherwise it returns that item's flag, which ItemConfigBuilder sets to true by default.
     */
    public boolean isAsrEditable() {
        ItemConfig config = getItemByType("text");
        if (config == null) {
            return false;
        }
        return config.asrEditable;
    }

    public boolean isSupportAllLanguageAbility() {
        return mIsSupportAllLanguageAbility;
    }

    /**
     * These are shared static instances, and active(), show() and setColor() change them in place.
     * A change made for one card therefore affects every item that holds the same constant.
     */
    public static class Functions {
        public static FunctionConfig BTN_RECORD = new FunctionConfig("Record");
        public static FunctionConfig BTN_PLAY = new FunctionConfig("Play");
        /**
         * Private, so code outside RenderConfig cannot add it. Inside the shown code it is
         * attached only by RenderConfigBuilder.addItem for "progress" items.
         */
        private static FunctionConfig PLAY_PROGRESS = new FunctionConfig("Progress");
        /**
         * setTitleProvider returns the same instance, so the constant holds a config whose title
         * is resolved from app resources each time getTitle() is called.
         */
        public static FunctionConfig BTN_ASR = new FunctionConfig("Asr").setTitleProvider(() -> ContextUtils.getAppString(R.string.asr_record_to_text));
        public static FunctionConfig BTN_SPEAKER = new FunctionConfig("Speaker").setTitleProvider(() -> ContextUtils.getAppString(R.string.distinguish_speakers));
        public static FunctionConfig BTN_TRANSLATE = new FunctionConfig("Translate").setTitleProvider(() -> ContextUtils.getAppString(R.string.asr_record_to_translation));
        public static FunctionConfig BTN_SUMMARY = new FunctionConfig("Summary").setTitleProvider(() -> ContextUtils.getAppString(R.string.ai_meeting_summary));
        public static FunctionConfig BTN_MARK = new FunctionConfig("Mark").setTitleProvider(() -> ContextUtils.getAppString(R.string.add_audio_tag));
        public static FunctionConfig BTN_MORE = new FunctionConfig("More").setTitleProvider(() -> ContextUtils.getAppString(R.string.ContentDescription_more));
        public static FunctionConfig BTN_CONTENT = new FunctionConfig("Content").setTitleProvider(() -> ContextUtils.getAppString(R.string.hvc_show_asr_text));
        public static FunctionConfig BTN_MARK_LIST = new FunctionConfig("MarkList").setTitleProvider(() -> ContextUtils.getAppString(R.string.mask_list));
        public static FunctionConfig BTN_SETTING = new FunctionConfig("Setting").setTitleProvider(() -> ContextUtils.getAppString(R.string.audio_settings));
        public static FunctionConfig BTN_COHERENCE = new FunctionConfig("Coherence").setTitleProvider(() -> ContextUtils.getAppString(R.string.note_voice_card_coherence));
    }

    /**
     * Collects the settings for one card item. build() turns them into an ItemConfig and also
     * creates a new styles map through createStyle().
     */
    public static class ItemConfigBuilder{
        private List<FunctionConfig> functions = new ArrayList<>();
        private String type = "";
        private String listType;
        /**
         * The default time position is "bottom".
         */
        private String timePosition = "bottom";
        private int borderRadius;       // 圆角
        private Margin margin;          // 外边距
        private String backgroundColor; // 背景色
        private boolean showFiltering;  // 是否显示过滤转写内容
        private int listMargin;         // 转写框边距
        /**
         * Copied into ItemConfig.deleted by build().
         */
        private boolean deleted;        // 删除状态是否新增类名
        private boolean enableRenameSpeaker;    // 是否允许重命名
        private boolean viewPage;   // 是否可查看已删文件名称
        /**
         * Defaults to true, so an item is editable unless setAsrEditable(false) is called.
         */
        private boolean asrEditable = true;  // 是否可编辑
        private boolean showMarks;      // 卡片是否可显示标注
        private boolean aiDeclaration = false;          // 是否显示ai生成免责声明
        private boolean keyBoardCoverControlBtn = false;  // 软键盘弹出是否遮挡控制区

        public ItemConfigBuilder setAllowHideBtns(boolean allowHideBtns) {
            this.allowHideBtns = allowHideBtns;
            return this;
        }

        private boolean allowHideBtns = false; // 是否允许隐藏控制栏

        /**
         * A null type leaves type as "" and skips all type-specific defaults. Setters called after
         * construction override these defaults.
         */
        public ItemConfigBuilder(String type) {
            if (type == null) {
                return;
            }
            this.type = type;
            if (type.equals("progress")) {
                // This colour is chosen from the system dark-mode state when the builder is
                // created, not from the RenderConfig darkMode flag.
                backgroundColor = UiUtils.isDarkMode(ContextUtils.getAppContext()) ? "rgba(255, 255, 255, 0.1)" : "rgba(0, 0, 0, 0.05)";
                // The arguments are in left, right, top, bottom order, so toJsMargin() yields "0px
                // 12px 0px 12px".
                margin = new Margin(12, 12, 0, 0);
                borderRadius = 16;
            }
        }

        public ItemConfigBuilder setShowMarks(boolean showMarks) {
            this.showMarks = showMarks;
            return this;
        }

        /**
         * borderRadius is always written, so an unset radius of 0 becomes "0px". backgroundColor
         * is written only when it is non-empty, and margin only when it is non-null. For a
         * "progress" item this produces borderRadius "16px", a background colour and margin "0px
         * 12px 0px 12px".
         */
        private HashMap<String, String> createStyle() {
            HashMap<String, String> styles = new HashMap<>();
            styles.put("borderRadius", borderRadius + "px");
            if (!TextUtils.isEmpty(backgroundColor)) {
                styles.put("backgroundColor", backgroundColor);
            }
            if (margin != null) {
                styles.put("margin", margin.toJsMargin());
            }
            return styles;
        }

        /**
         * Buttons keep the order in which they are added. The list is passed to ItemConfig by
         * reference, so adding a button after build() still changes the built item.
         */
        public ItemConfigBuilder addFunction(FunctionConfig func){
            functions.add(func);
            return this;
        }
        public ItemConfigBuilder setListType(String listType){
            this.listType = listType;
            return this;
        }
        public ItemConfigBuilder setTimePosition(String timePosition){
            this.timePosition = timePosition;
            return this;
        }
        public ItemConfigBuilder setEnableRenameSpeaker(boolean enableRenameSpeaker){
            this.enableRenameSpeaker = enableRenameSpeaker;
            return this;
        }
        public ItemConfigBuilder setAsrEditable(boolean editable){
            this.asrEditable = editable;
            return this;
        }

        public ItemConfigBuilder setKeyBoardCoverControlBtn(boolean keyBoardCoverControlBtn) {
            this.keyBoardCoverControlBtn = keyBoardCoverControlBtn;
            return this;
        }

        public ItemConfigBuilder setBorderRadius(int borderRadius) {
            this.borderRadius = borderRadius;
            return this;
        }

        public ItemConfigBuilder setMargin(Margin margin) {
            this.margin = margin;
            return this;
        }

        /**
         * Takes an int colour and stores its ColorUtils.toRgbaString form, replacing any default
         * set by the constructor.
         */
        public ItemConfigBuilder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = ColorUtils.toRgbaString(backgroundColor);
            return this;
        }


        public ItemConfigBuilder setShowFiltering(boolean showFiltering) {
            this.showFiltering = showFiltering;
            return this;
        }

        public ItemConfigBuilder setViewPage(boolean viewPage) {
            this.viewPage = viewPage;
            return this;
        }

        public ItemConfigBuilder setListMargin(int listMargin) {
            this.listMargin = listMargin;
            return this;
        }

        public ItemConfigBuilder setDeleted(boolean deleted) {
            this.deleted = deleted;
            return this;
        }
        public ItemConfigBuilder setAiDeclaration(boolean aiDeclaration) {
            this.aiDeclaration = aiDeclaration;
            return this;
        }
        /**
         * Each call creates a new ItemConfig with a new styles map, but all of them share the same
         * functions list.
         */
        public ItemConfig build(){
            return new ItemConfig(type, functions, listType, createStyle(), timePosition, deleted,
                enableRenameSpeaker, showFiltering, listMargin, viewPage, asrEditable, showMarks,
                aiDeclaration, keyBoardCoverControlBtn, allowHideBtns);
        }
    }

    /**
     * Always uses type "ai_block", so none of the "progress" style defaults apply.
     */
    public static class AiBlockItemConfigBuilder extends ItemConfigBuilder {

        public AiBlockItemConfigBuilder() {
            super("ai_block");
        }

    }

    /**
     * The key is fixed when the instance is created. The constructor is private, so only code
     * inside RenderConfig can create instances, such as the Functions constants. The setters
     * change the instance and return it.
     */
    public static class FunctionConfig{
        private boolean show = true;
        private boolean active = true;
        private String key;
        private String title;
        private Supplier<String> titleSupplier;
        private String color;

        public FunctionConfig active(boolean active) {
            this.active = active;
            return this;
        }

        private FunctionConfig(String key){
            this.key = key;
        }

        /**
         * Copies the provider's current string into title and returns the same instance. When no
         * provider is set, title is left unchanged.
         */
        public FunctionConfig build(){
            if (titleSupplier != null) {
                title = titleSupplier.get();
            }
            return this;
        }

        /**
         * A title provider always takes precedence. A value from setTitle is returned only when no
         * provider has been set.
         */
        public String getTitle() {
            if (titleSupplier != null) {
                return titleSupplier.get();
            }
            return title;
        }

        /**
         * The int colour is stored as its ColorUtils.toRgbaString form.
         */
        public FunctionConfig setColor(int color) {
            this.color = ColorUtils.toRgbaString(color);
            return this;
        }

        public FunctionConfig setTitleProvider(Supplier<String> titleSupplier) {
            this.titleSupplier = titleSupplier;
            return this;
        }

        public FunctionConfig setTitle(String title) {
            this.title = title;
            return this;
        }
        public FunctionConfig show(boolean show){
            this.show = show;
            return this;
        }
    }

    /**
     * The field initializers run on every construction, before the constructor body. So the
     * animation URLs and the summary titles reflect the dark-mode state and the I18nMapHelper map
     * at the moment ItemConfigBuilder.build() runs.
     */
    public static class ItemConfig{
        private String type;
        private List<FunctionConfig> btns;
        private String listType;
        private boolean show = true;
        private boolean enableRenameSpeaker = false;
        private String translateLoadingSrc = "file:///android_asset/hivoice/aianim/translate_loading.webm";
        /**
         * Uses the system dark-mode state, not RenderConfig's darkMode. An explicit setDarkMode on
         * the config builder therefore does not affect these asset URLs.
         */
        private String loadingAnimBgSrc = HiVoiceUtils.getAnimAssetUrl("flowStrearmerLoadingBg", UiUtils.isDarkMode(ContextUtils.getAppContext()));
        private boolean flowAnim = true;
        private String loadingAnim = "flow";
        /**
         * Read through CollectionUtils.safeGet under the keys "aiSummaryTitle" and
         * "aiSummaryTodoTitle". These keys have to exist in the i18n map for the titles to be
         * filled.
         */
        private String mainTitle = CollectionUtils.safeGet(I18nMapHelper.getMap(), "aiSummaryTitle");
        private String todoTitle = CollectionUtils.safeGet(I18nMapHelper.getMap(), "aiSummaryTodoTitle");
        private String aiBlockStreamerBgSrc = HiVoiceUtils.getAnimAssetUrl("insertAbstractBg", UiUtils.isDarkMode(ContextUtils.getAppContext()));
        private boolean viewPage = false; // 是否可查看已删文件名称
        private HashMap<String, String> styles; // 卡片样式
        private String timePosition;
        private boolean deleted; // 删除状态是否新增类名
        private int listMargin; // 转写框边距
        private boolean showFiltering; // 是否显示过滤转写内容
        /**
         * The builder never sets this flag, so it keeps its initial value of true.
         */
        private boolean isNotSupportAsrList = true; // 是否不展示转写条目
        private boolean asrEditable;  // 是否可编辑
        private boolean showMarks; // 卡片是否可显示标注
        private boolean aiDeclaration;          // 是否显示ai生成免责声明
        /**
         * Read by RenderConfig.isKeyBoardCoverControlBtn() for the "text" item.
         */
        private transient boolean keyBoardCoverControlBtn;  // 软键盘弹出是否遮挡控制区
        private boolean allowHideBtns; // 是否允许隐藏控制栏

        /**
         * Returns the live list, which may include PLAY_PROGRESS appended by addItem.
         */
        public List<FunctionConfig> getBtns() {
            return btns;
        }

        public boolean isEnableRenameSpeaker() {
            return enableRenameSpeaker;
        }

        public boolean isShowMarks() {
            return showMarks;
        }

        /**
         * Only ItemConfigBuilder.build() calls this. Its arguments must keep this order, because
         * several neighbouring booleans have the same type.
         */
        private ItemConfig(String type,
                           List<FunctionConfig> btns,
                           String listType,
                           HashMap<String, String> styles,
                           String timePosition,
                           boolean deleted,
                           boolean enableRenameSpeaker,
                           boolean showFiltering,
                           int listMargin,
                           boolean viewPage,
                           boolean asrEditable,
                           boolean showMarks,
                           boolean aiDeclaration,
                           boolean keyBoardCoverControlBtn,
                           boolean allowHideBtns) {
            this.type = type;

            this.btns = btns;
            this.listType = listType;
            this.styles = styles;
            this.deleted = deleted;
            this.timePosition = timePosition;
            this.enableRenameSpeaker = enableRenameSpeaker;
            this.viewPage = viewPage;
            this.showFiltering = showFiltering;
            this.listMargin = listMargin;
            this.asrEditable = asrEditable;
            this.showMarks = showMarks;
            this.aiDeclaration = aiDeclaration;
            this.keyBoardCoverControlBtn = keyBoardCoverControlBtn;
            this.allowHideBtns = allowHideBtns;
        }
    }

    /**
     * The constructor takes left, right, top, bottom, but toJsMargin() emits the values in CSS
     * shorthand order: top, right, bottom, left.
     */
    public static class Margin{
        public int marginLeft;
        public int marginRight;
        public int marginTop;
        public int marginBottom;

        public Margin(int marginLeft, int marginRight, int marginTop, int marginBottom) {
            this.marginLeft = marginLeft;
            this.marginRight = marginRight;
            this.marginTop = marginTop;
            this.marginBottom = marginBottom;
        }

        /**
         * For example, Margin(1, 2, 3, 4) produces "3px 2px 4px 1px".
         */
        public String toJsMargin(){
            return marginTop + "px " + marginRight + "px " + marginBottom + "px " + marginLeft + "px";
        }
    }

    public String getType() {
        return type;
    }

    public String getAiSummaryDataId() {
        return aiSummaryDataId;
    }

    public List<ItemConfig> getItems() {
        return items;
    }

    /**
     * Returns null when items is null or empty, or when type is null or empty. Otherwise it
     * returns the first item whose type equals the argument. Any later items with the same type
     * are never reached.
     */
    public @Nullable ItemConfig getItemByType(String type) {
        if (CollectionUtils.isNullOrEmpty(items) || TextUtils.isEmpty(type)) {
            return null;
        }
        for (ItemConfig item : items) {
            if (type.equals(item.type)) {
                return item;
            }
        }
        return null;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public boolean isShowSpeaker() {
        return showSpeaker;
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Follows the same "text" lookup as isAsrEditable. Returns false when no text item exists.
     */
    public boolean isKeyBoardCoverControlBtn() {
        ItemConfig config = getItemByType("text");
        if (config == null) {
            return false;
        }
        return config.keyBoardCoverControlBtn;
    }

    /**
     * Reports the showMarks flag of the first "text" item, not of any other item type.
     */
    public boolean isShowMarks() {
        ItemConfig config = getItemByType("text");
        if (config == null) {
            return false;
        }
        return config.showMarks;
    }

    public int getStyleType() {
        return mStyleType;
    }

    public boolean isSupportOfflineAsr() {
        return supportOfflineAsr;
    }

    /**
     * Changes the offline flag after build, overwriting the value from setSupportOfflineAsr.
     */
    public void setIsOfflineAsr(boolean isOffline) {
        this.supportOfflineAsr = isOffline;
    }

    /**
     * Changes the value after build, overwriting the builder's default of true or the value given
     * to setShowSpeaker.
     */
    public void setShowSpeaker(boolean showSpeaker) {
        this.showSpeaker = showSpeaker;
    }

    public boolean isShowAIBlock() {
        return showAIBlock;
    }

    /**
     * Replaces the stored array with the given one, not adding to it. A call with no arguments
     * stores an empty array.
     */
    public void setAiBlocks(AIBlockItem... items) {
        aiBlocks = items;
    }

    public int getReportSource() {
        return reportSource;
    }

    public boolean isSupportAsrAbility() {
        return mIsSupportAsrAbility;
    }

    public boolean isSupportTranslatorAbility() {
        return mIsSupportTranslatorAbility;
    }

    public boolean isOnlySupportChineseAbility() {
        return mIsOnlySupportChineseAbility;
    }

    public boolean isOnlySupportChineseAndEnglishAbility() {
        return mIsOnlySupportChineseAndEnglishAbility;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Called by RenderConfigBuilder.build() with the builder's scale, whose default is 1.0.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }
}
