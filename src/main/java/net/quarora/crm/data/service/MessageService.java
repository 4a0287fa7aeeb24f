/*
 * Keeps the in-memory message list as a singleton, built from MessageDALEx rows. Loaded rows are
 * appended to sourcesMessage, and each becomes a view model through MessageFactory that is kept
 * unless abandoned. Kept rows whose detail is still missing are also held in disableMessage by
 * record id. syncDisableEntity fetches those missing entities and rebuilds both collections from
 * sourcesMessage, while the read-status methods write to the local store or go through
 * TipMessageService.
 */
package net.quarora.crm.data.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.MessageReceiveDALEx;
import net.quarora.crm.data.model.message.factory.MessageFactory;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;

public class MessageService extends AbstractService {
    /**
     * The instance is created when the class loads, and the private constructor leaves get() as
     * the only way in.
     */
    private static MessageService instance = new MessageService();
    private Map<String, MessageDALEx> disableMessage = new HashMap<>();
    private List<MessageDALEx> sourcesMessage = new ArrayList<>();
    private List<MessageViewModel> viewModels = new ArrayList<>();
    private MessageDALEx dao = MessageDALEx.get();

    private MessageService() {
    }

    /**
     * All three collections are cleared together; without this, a repeated sync or load appends
     * whatever the query returns again.
     */
    public void reset() {
        disableMessage.clear();
        sourcesMessage.clear();
        viewModels.clear();
    }


    public static MessageService get() {
        return instance;
    }

    /**
     * 同步下最新的信息
     */
    public void syncUnreadList(int[] recCtrlIds) {
        int index = -1;
        String sendTime = "";
        if (viewModels.size() != 0) {
            MessageViewModel lastModel = viewModels.get(viewModels.size() - 1);
            index = lastModel.getIndex();
            sendTime = lastModel.getMessageDalex().getSendtime();
        }

        List<MessageDALEx> uncheckMessages = dao.queryUnreadMsgs(recCtrlIds);
        sourcesMessage.addAll(uncheckMessages);
        for (MessageDALEx mdalex : uncheckMessages) {
            MessageViewModel modelView = MessageFactory.createViewModel(mdalex);
            if (!modelView.isAbandon())
                viewModels.add(modelView);
            if (modelView.getMessageDetail() == null && !modelView.isAbandon()) {
                disableMessage.put(mdalex.getRecordid(), mdalex);
            }
        }
    }

    /**
     * 加载更多
     */
    public void loadMore(int[] recCtrls) {
        int index = -1;
        String sendTime = "";
        // The last view model's index and send time serve as the paging cursor; on an empty list
        // they stay -1 and an empty string.
        if (viewModels.size() != 0) {
            MessageViewModel lastModel = viewModels.get(viewModels.size() - 1);
            index = lastModel.getIndex();
            sendTime = lastModel.getMessageDalex().getSendtime();
        }
        List<MessageDALEx> uncheckMessages = dao.queryReadMsgs(recCtrls, index, sendTime);
        sourcesMessage.addAll(uncheckMessages);
        for (MessageDALEx mdalex : uncheckMessages) {
            MessageViewModel modelView = MessageFactory.createViewModel(mdalex);
            if (!modelView.isAbandon())
                viewModels.add(modelView);
            if (modelView.getMessageDetail() == null && !modelView.isAbandon()) {
                disableMessage.put(mdalex.getRecordid(), mdalex);
            }
        }
    }

    public void resetMessage(String recordId) {
        for (MessageViewModel viewModel : viewModels) {
            if (viewModel.getRecordId().equals(recordId))
                viewModel.reSet();
        }
    }

    public void resetMessages(String[] recordIds) {
        for (MessageViewModel viewModel : viewModels) {
            for (String recordId : recordIds) {
                if (viewModel.getRecordId().equals(recordId))
                    viewModel.reSet();
            }
        }
    }

    public void updateReadStatus(int[] recCtrls) {
        dao.clearUnread(recCtrls);
    }

    /**
     * This collects the ids of undealt received messages for these controls and reports them as
     * read through TipMessageService.
     */
    public String updateServiceReadStatus(int[] recCtrlIds) {
        List<String> ids = MessageReceiveDALEx.get().queryUndealMessageId(recCtrlIds);
        return new TipMessageService().updateReadStatus(ids);
    }

    public String updateReadStatus(List<String> recordIds) {
        return new TipMessageService().updateReadStatus(recordIds);
    }

    public List<MessageViewModel> getViewModels() {
        // The live list is returned, so changes made by a caller change the service's own state.
        return viewModels;
    }


    public boolean isViewModelEmpty() {
        return viewModels.isEmpty();
    }

    public boolean checkEntityExsit() {
        // This is true when no kept view model is missing its message detail.
        return disableMessage.isEmpty();
    }

    public synchronized boolean syncDisableEntity() {
        boolean result = true;
        Iterator<Map.Entry<String, MessageDALEx>> itr = disableMessage.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, MessageDALEx> entry = itr.next();
            MessageDALEx dalEx = entry.getValue();
            // Entries whose entity could be fetched are removed; one failure makes the result
            // false, but the loop goes on.
            boolean message = MessageFactory.getMessageEntity(dalEx);
            if (message) {
                itr.remove();
            } else {
                result = false;
            }
        }
        // Rebuilding from sourcesMessage lets fetched details reach the view models, and
        // disableMessage is rebuilt too, so any row still missing a detail goes back in.
        viewModels.clear();
        disableMessage.clear();
        for (MessageDALEx mdalex : sourcesMessage) {
            MessageViewModel modelView = MessageFactory.createViewModel(mdalex);
            if (!modelView.isAbandon())
                viewModels.add(modelView);
            if (modelView.getMessageDetail() == null && !modelView.isAbandon()) {
                disableMessage.put(mdalex.getRecordid(), mdalex);
            }
        }

        return result;
    }

}
