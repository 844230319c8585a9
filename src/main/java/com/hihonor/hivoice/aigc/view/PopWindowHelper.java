/*
 * Builds and updates the entries of a "more" menu: a fixed list of regenerate, like, dislike and
 * report items. The like and dislike items' icons, titles and status strings follow a status code.
 * Callers can look up one entry by its operation id and change the like or dislike item in place.
 * notifyPopWindowDataChanged then asks the popup's adapter to rebind. Status "1" selects the
 * filled like icon, "2" the filled dislike icon, and any other value the plain icons.
 */
package com.hihonor.hivoice.aigc.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.hihonor.hivoice.R;
import com.hihonor.uikit.hnlistpopupwindow.widget.HnListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Pop window helper
 */
public class PopWindowHelper {
    /**
     * 创建默认的摘要消息菜单项
     *
     * @param context 上下文
     * @param status 点赞或踩的状态
     * @return 默认的摘要消息菜单项列表
     */
    @Nullable
    public static List<AiSummaryContentView.ItemDataWrapper> createDefaultMorePopItems(Context context, String status) {
        // A null context yields null rather than an empty list, so callers must check the result.
        if (context == null) {
            return null;
        }
        AiSummaryContentView.ItemDataWrapper reAnswerItem;
        AiSummaryContentView.ItemDataWrapper likeItem;
        AiSummaryContentView.ItemDataWrapper dislikeItem;
        AiSummaryContentView.ItemDataWrapper reportItem;
        // Items are added in the fixed order regenerate, like, dislike, report, so a non-null
        // result always has four entries.
        List<AiSummaryContentView.ItemDataWrapper> items = new ArrayList<>();
        // 重新生成
        reAnswerItem = new AiSummaryContentView.ItemDataWrapper("content-reshow", 10,
                ContextCompat.getDrawable(context, R.drawable.asr_icsvg_public_refresh),
                context.getString(R.string.aigc_summary_regenerate));
        items.add(reAnswerItem);
        // Status "1": like gets the filled icon and un-thumbs-up title while dislike stays plain,
        // and both store "1". Status "2" mirrors this for dislike, and both store "2". Any other
        // value, null included, gives plain icons and stores "0" on both.
        if ("1".equals(status)) {
            // 取消点赞
            likeItem = new AiSummaryContentView.ItemDataWrapper("content-like", 11,
                    ContextCompat.getDrawable(context, R.drawable.asr_icsvg_public_thumbsup_filled),
                    context.getString(R.string.aigc_un_thumbs_up));
            likeItem.setStatus("1");
            // 踩
            dislikeItem = new AiSummaryContentView.ItemDataWrapper("content-dislike",
                    12,
                    ContextCompat.getDrawable(context, R.drawable.asr_icsvg_public_thumbsdown),
                    context.getString(R.string.aigc_thumbs_down));
            dislikeItem.setStatus("1");
        } else if ("2".equals(status)) {
            // 点赞
            likeItem = new AiSummaryContentView.ItemDataWrapper("content-like", 11,
                    ContextCompat.getDrawable(context, R.drawable.asr_icsvg_public_thumbsup),
                    context.getString(R.string.aigc_thumbs_up));
            likeItem.setStatus("2");
            // 取消踩
            dislikeItem = new AiSummaryContentView.ItemDataWrapper("content-dislike",
                    12,
                    ContextCompat.getDrawable(context, R.drawable.asr_icsvg_public_thumbsdown_filled),
                    context.getString(R.string.aigc_un_thumbs_down));
            dislikeItem.setStatus("2");
        } else {
            // 点赞
            likeItem = new AiSummaryContentView.ItemDataWrapper("content-like", 11,
                    ContextCompat.getDrawable(context, R.drawable.asr_icsvg_public_thumbsup),
                    context.getString(R.string.aigc_thumbs_up));
            likeItem.setStatus("0");
            // 踩
            dislikeItem = new AiSummaryContentView.ItemDataWrapper("content-dislike",
                    12,
                    ContextCompat.getDrawable(context, R.drawable.asr_icsvg_public_thumbsdown),
                    context.getString(R.string.aigc_thumbs_down));
            dislikeItem.setStatus("0");
        }
        items.add(likeItem);
        items.add(dislikeItem);
        // 举报
        reportItem = new AiSummaryContentView.ItemDataWrapper("content-report", 13,
                ContextCompat.getDrawable(context, R.drawable.asr_icsvg_public_defraudcall),
                context.getString(R.string.aigc_report));
        items.add(reportItem);
        return items;
    }

    /**
     * 根据操作ID获取对应的消息项
     *
     * @param morePopItems 消息项列表
     * @param operationId 操作ID
     * @return 对应操作ID的消息项，若不存在则返回null
     */
    @Nullable
    public static AiSummaryContentView.ItemDataWrapper getItemByOperation(
            List<AiSummaryContentView.ItemDataWrapper> morePopItems,
            String operationId) {
        // A null or empty list, or a null or empty id, returns null without scanning.
        if (morePopItems == null || morePopItems.size() <= 0 || TextUtils.isEmpty(operationId)) {
            return null;
        }
        AiSummaryContentView.ItemDataWrapper equalsItem = null;
        // Returns the first match; null entries are skipped and later items with the same id are
        // never reached.
        for (AiSummaryContentView.ItemDataWrapper item: morePopItems) {
            if (item == null) {
                continue;
            }
            if (operationId.equals(item.getOperationId())) {
                equalsItem = item;
                break;
            }
        }
        return equalsItem;
    }

    /**
     * 通知弹窗数据变更，刷新列表
     *
     * @param popWindow 需要刷新的弹出窗口
     */
    public static void notifyPopWindowDataChanged(HnListPopupWindow popWindow) {
        // Only adapters extending BaseAdapter can be notified. Any other ListAdapter is left alone
        // without error.
        if (popWindow == null || popWindow.getListView() == null) {
            return;
        }
        ListAdapter adapter = popWindow.getListView().getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * 更新踩
     *
     * @param context 上下文
     * @param item 菜单选项
     * @param status 踩状态
     */
    public static void updateDisLikeItem(Context context, AiSummaryContentView.ItemDataWrapper item, String status) {
        // Acts only on an item whose operation id is "content-dislike"; null and other items are
        // ignored. Status "2" switches to the filled icon and un-thumbs-down title, and any other
        // value restores the plain ones. context is used to load resources here, so it must be
        // non-null. The item is changed in place and nothing here redraws the popup.
        if (item == null) {
            return;
        }
        if (!"content-dislike".equals(item.getOperationId())) {
            return;
        }
        // The status is stored as given, even when it matches neither branch's meaning.
        item.setStatus(status);
        if ("2".equals(status)) {
            item.mTitle = context.getString(R.string.aigc_un_thumbs_down);
            item.mImage = ContextCompat.getDrawable(context, R.drawable.asr_icsvg_public_thumbsdown_filled);
        } else {
            item.mTitle = context.getString(R.string.aigc_thumbs_down);
            item.mImage = ContextCompat.getDrawable(context, R.drawable.asr_icsvg_public_thumbsdown);
        }
    }

    /**
     * 更新点赞
     *
     * @param context 上下文
     * @param item 菜单选项
     * @param status 点赞状态
     */
    public static void updateLikeItem(Context context, AiSummaryContentView.ItemDataWrapper item, String status) {
        // Like counterpart of updateDisLikeItem: it acts only on "content-like", and status "1"
        // chooses the filled icon and un-thumbs-up title. Here a null context also returns early.
        if (item == null || context == null) {
            return;
        }
        if (!"content-like".equals(item.getOperationId())) {
            return;
        }
        item.status = status;
        if ("1".equals(status)) {
            item.mTitle = context.getString(R.string.aigc_un_thumbs_up);
            item.mImage = ContextCompat.getDrawable(context, R.drawable.asr_icsvg_public_thumbsup_filled);
        } else {
            item.mTitle = context.getString(R.string.aigc_thumbs_up);
            item.mImage = ContextCompat.getDrawable(context, R.drawable.asr_icsvg_public_thumbsup);
        }
    }
}
