/*
 * Merges per-account settings stored in the local database into the chat list, then orders that
 * list. getCommunicationMessages reads the stored beans through CommunicationDAO. It drops deleted
 * groups and deleted customer service conversations that have no offline messages, and copies the
 * top and do-not-disturb flags onto the entries it keeps. sortByTime orders entries by last
 * activity, newest first, then lifts entries flagged top to the front. sortByCancelTop and
 * getTimeByIndex work by index on the list returned by Communication.getInstance(). Entry types
 * are told apart by the codes 300 for groups, 301 for customer service conversations and 302 for
 * notices.
 */
package com.veldelin.simpleness.communication;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.customerservice.Message;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * $Description 重构模块数据处理类 $
 * 
 */

public class RefactoringDataUtils {
	/**
	 * Context used to reach the logged-in account id; every getInstance call overwrites it.
	 */
	private AppContext appContext;
	private static RefactoringDataUtils refactoringDataUtils = null;
	/**
	 * Lazily creates the single instance, then rebinds it to the given context. A later call with
	 * another context changes the account used by every holder of the instance.
	 */
	public static RefactoringDataUtils getInstance(AppContext appContext) {
		if (refactoringDataUtils == null) {
			refactoringDataUtils = new RefactoringDataUtils();
		}
		refactoringDataUtils.appContext = appContext;
		return refactoringDataUtils;
	}

	private List<CommunicationDatabaseBean> readDatabase(){
		// The DAO name embeds the account id, so each account reads its own stored chat settings.
		CommunicationDAO communicationDAO = CommunicationDAO.getInstance(appContext,"communication"+appContext.userInfo.accountId);
		return communicationDAO.queryDatabaseList();
	}
	
	
	/**
	 * 得到所有聊天对象(包括客服和群组)
	 * 
	 * @return 返回消息列表
	 */
	public List<CommunicationMessage> getCommunicationMessages() {
		CommunicationDAO communicationDAO = CommunicationDAO.getInstance(appContext,"communication"+appContext.userInfo.accountId);
		List<CommunicationDatabaseBean> DatabaseBeanList = readDatabase();
		List<CommunicationMessage> communicationMessageList = Communication.getInstance().getCommunicationMessage();
		// Both loops run backwards so that remove(j) only shifts entries already visited. Counting
		// upward would skip the entry that slides into slot j.
		for (int i = DatabaseBeanList.size() - 1; i >= 0; i--) {
			for (int j = communicationMessageList.size() - 1; j >= 0; j--) {
				// 301: customer service conversation, 300: group
				if (communicationMessageList.get(j).getType() == 301) {
					if (DatabaseBeanList.get(i).getItemId() == communicationMessageList.get(j).getConversation().getId()) {
						// A conversation is hidden only while it has no offline messages. A new
						// offline message brings a deleted conversation back, with its stored
						// flags applied.
						if (DatabaseBeanList.get(i).getIsDelete() == 1 && communicationMessageList.get(j).getConversation().getOfflineMessageNum() == 0) {
							communicationMessageList.remove(j);
						} else {
							communicationMessageList.get(j).setIsTop(DatabaseBeanList.get(i).getIsTop());
							communicationMessageList.get(j).setIsDisturb(DatabaseBeanList.get(i).getIsDisturb());
						}

					}
				} else if (communicationMessageList.get(j).getType() == 300) {
					// Group ids are strings, so they are parsed for the comparison; a non-numeric
					// id makes Long.parseLong throw NumberFormatException out of this method.
					// Unlike a conversation, a deleted group is removed whatever its unread state.
					if (DatabaseBeanList.get(i).getItemId() == Long.parseLong(communicationMessageList.get(j).getGroupItem().id)) {
						if (DatabaseBeanList.get(i).getIsDelete() == 1) {
							communicationMessageList.remove(j);
						} else {
							communicationMessageList.get(j).setIsTop(DatabaseBeanList.get(i).getIsTop());
							communicationMessageList.get(j).setIsDisturb(DatabaseBeanList.get(i).getIsDisturb());
						}

					}
				}
			}
		}

		// Applies the same deletion rule to CustomerService's own conversation list. The break
		// stops the inner scan at the first entry removed for this bean.
		for (int i = 0; i < DatabaseBeanList.size(); i++) {
			for (int j = 0; j < CustomerService.getInstance().getConversations().size(); j++) {
				if (CustomerService.getInstance().getConversations().get(j).getId() == DatabaseBeanList.get(i).getItemId()) {
					if (DatabaseBeanList.get(i).getIsDelete() == 1 && CustomerService.getInstance().getConversations().get(j).getOfflineMessageNum() == 0) {
						CustomerService.getInstance().getConversations().remove(j);
						break;
					}

				}
			}
		}
		return communicationMessageList;
	}

	public void sortByTime(List<CommunicationMessage> communicationMessageList) {
		// Collections.sort is stable, so entries with equal times keep their previous relative
		// order.
		Collections.sort(communicationMessageList, new Comparator<CommunicationMessage>() {
			@Override
			public int compare(CommunicationMessage o1, CommunicationMessage o2) {
				long object_one = getTime(o1);
				long object_two = getTime(o2);
				// newest first
				return Long.compare(object_two, object_one);
			}
		});
		sortByTop(communicationMessageList);
	}

	/**
	 * Gives the time of the latest activity: a group's stored time, the send time of the
	 * conversation's last message (0 when it has none), or a notice's time. Any other type also
	 * yields 0, which sorts it last.
	 */
	private long getTime(CommunicationMessage communicationMessage) {
		long time = 0;
		switch (communicationMessage.getType()) {
			case 300:
				time = communicationMessage.getGroupItem().time;
				break;
			case 301:
				List<Message> messages = communicationMessage.getConversation().getMessages();
				time = messages.size() == 0 ? 0 : messages.get(messages.size() - 1).getSendTime();
				break;
			case 302:
				time = communicationMessage.getNoticeEntity().getTime();
				break;
		}
		return time;
	}

	/**
	 * Moves every entry flagged top to the front and keeps the relative order inside both groups.
	 * Each pass takes the top entry nearest the end, which is always one not yet moved, and
	 * inserts it at index 0. Example: [A, B*, C, D*] becomes [D*, A, B*, C] after the first pass
	 * and [B*, D*, A, C] after the second.
	 */
	private void sortByTop(List<CommunicationMessage> communicationMessageList) {
		int num = 0;
		for (int i = 0; i < communicationMessageList.size(); i++) {
			if (communicationMessageList.get(i).getIsTop() == 1) {
				num++;
			}
		}
		if (num == 0) {
			return;
		}

		int i = 0;
		int j = 0;
		while (i < num) {
			j = communicationMessageList.size() - 1;
			while (j >= 0) {
				if (communicationMessageList.get(j).getIsTop() == 1) {
					communicationMessageList.add(0, communicationMessageList.remove(j));
					break;
				}
				j--;
			}
			i++;
		}
	}


	/**
	 * Moves the entry at position to just before the first non-top entry with an older time.
	 * Example: position 0 has time 50, and non-top entries at 1 and 2 have 80 and 40. At i = 2, 50
	 * > 40; removing index 0 shifts index 2 to 1, so add(1, ...) gives [80, 50, 40]. The i - 1
	 * relies on position lying before i.
	 */
	public void sortByCancelTop(int position) {
		List<CommunicationMessage> communicationMessages = Communication.getInstance().getCommunicationMessage();
		for (int i = 0; i < communicationMessages.size(); i++) {
			if (communicationMessages.get(i).getIsTop() == 0) {
				long cancelTopTime = getTimeByIndex(position);
				long time = getTimeByIndex(i);
				// An entry with no time goes straight to the end of the list.
				if (cancelTopTime == 0) {
					communicationMessages.add(communicationMessages.remove(position));
					return;
				} else {
					if (cancelTopTime > time) {
						communicationMessages.add(i - 1, communicationMessages.remove(position));
						return;
					} else if (i == communicationMessages.size() - 1) {
						communicationMessages.add(communicationMessages.remove(position));
						return;
					}
				}
			}
		}
		// Reached when no entry has a top flag of 0.
		communicationMessages.add(communicationMessages.remove(position));
	}

	/**
	 * Uses the same time rule as getTime, but reads by index from Communication's list, and treats
	 * any type other than 300 and 301 as a notice.
	 */
	public long getTimeByIndex(int i) {
		long time = 0;
		List<CommunicationMessage> communicationMessages = Communication.getInstance().getCommunicationMessage();
		if (communicationMessages.get(i).getType() == 301) {
			List<Message> messages = communicationMessages.get(i).getConversation().getMessages();
			if (messages.size() == 0) {
				time = 0;
			} else {
				time = messages.get(messages.size() - 1).getSendTime();
			}
		} else if (communicationMessages.get(i).getType() == 300) {
			time = communicationMessages.get(i).getGroupItem().time;
		} else {
			time = communicationMessages.get(i).getNoticeEntity().getTime();
		}
		return time;
	}
}
