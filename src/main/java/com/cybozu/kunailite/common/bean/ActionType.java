/*
 * Each constant pairs an action with the string code it is stored under, and fromCode maps a code
 * back to a constant. Several constants share one code, so the mapping back is not one to one:
 * fromCode picks the first constant, in declaration order, whose code matches.
 */
package com.cybozu.kunailite.common.bean;

public enum ActionType {
	
	//No action type
	None("None"),
	
	//Schedule action types
	ScheduleAdd("ActionTypeScheduleAdd"),
	ScheduleModify("ActionTypeScheduleModify"),
	/**
	 * The three repeat variants reuse the code of ScheduleModify, so a stored code alone cannot
	 * tell them apart and fromCode("ActionTypeScheduleModify") always gives ScheduleModify.
	 */
	ScheduleModifyRepeatThis("ActionTypeScheduleModify"),
	ScheduleModifyRepeatAfter("ActionTypeScheduleModify"),
	ScheduleModifyRepeatAll("ActionTypeScheduleModify"),
	ScheduleDelete("ActionTypeScheduleDelete"),
	/**
	 * As with modify, the repeat variants carry the plain delete code and come back from fromCode
	 * as ScheduleDelete.
	 */
	ScheduleDeleteRepeatThis("ActionTypeScheduleDelete"),
	ScheduleDeleteRepeatAfter("ActionTypeScheduleDelete"),
	ScheduleDeleteRepeatAll("ActionTypeScheduleDelete"),
	ScheduleOut("ActionTypeScheduleOut"),
	/**
	 * The repeat variants come back from fromCode as ScheduleOut.
	 */
	ScheduleOutRepeatThis("ActionTypeScheduleOut"),
	ScheduleOutRepeatAfter("ActionTypeScheduleOut"),
	ScheduleOutRepeatAll("ActionTypeScheduleOut"),
	ScheduleJoin("ActionTypeScheduleJoin"),
	/**
	 * The repeat variants come back from fromCode as ScheduleJoin.
	 */
	ScheduleJoinRepeatThis("ActionTypeScheduleJoin"),
	ScheduleJoinRepeatAfter("ActionTypeScheduleJoin"),
	ScheduleJoinRepeatAll("ActionTypeScheduleJoin"),
	ScheduleDetermineTemporaray("ActionTypeScheduleDetermineTemporaray"),
	ScheduleDeleteTemporaray("ActionTypeScheduleDeleteTemporaray"),
	ScheduleFollowAdd("ActionTypeScheduleFollowAdd"),
	ScheduleFollowDelete("ActionTypeScheduleFollowDelete"),

	//Address action types
	AddressAddCard("ActionTypeAddressAddCard"),
	AddressModifyCard("ActionTypeAddressModifyCard"),
	
	//Work flow action types
	WorkflowApprovePetition("ActionTypeApprovePetition"),
	WorkflowRejectPetition("ActionTypeRejectPetition"),
	WorkflowSendBackPetition("ActionTypeSendBackPetition"),
	WorkflowAcknowledgePetition("ActionTypeAcknowledgePetition"),
	WorkflowWithdrawPetition("ActionTypeWithdrawPetition"),
	WorkflowCancelPetition("ActionTypeCancelPetition"),
	
	//Mail action types
	MailModifyDraft("ActionTypeMailModifyDraft"),
	MailIgnoreConfirmingMessage("ActionTypeMailIgnoreConfirmingMessage"),
	MailConfirmMessage("ActionTypeMailConfirmMessage"),
	MailRemove("ActionTypeMailRemove"),
	MailBatchRemove("ActionTypeMailBatchRemove"),
	MailMove("ActionTypeMailMove"),
	MailRestore("ActionTypeMailRestore"),
	MailSend("ActionTypeMailSend"),
	MailSendDraft("ActionTypeMailSendDraft"),
	MailReply("ActionTypeMailReply"),
	MailReplyAll("ActionTypeMailReplyAll"),
	MailForward("ActionTypeMailForward"),
	MailSaveDraft("ActionTypeMailSaveDraft"),
	
	//Message action types
	MessageConfirmMessage("ActionTypeMessageConfirmMessage"),
	MessageModifyMessage("ActionTypeMessageModifyMessage"),
	MessageSendMessage("ActionTypeMessageSendMessage"),
	MessageSendMessageDraft("ActionTypeMessageSendMessageDraft"),
	MessageAddDraft("ActionTypeMessageAddDraft"),
	MessageModifyDrart("ActionTypeMessageModifyDrart"),
	MessageAddFollow("ActionTypeMessageAddFollow"),
	MessageDeleteFollow("ActionTypeMessageDeleteFollow"),
	MessageDelete("ActionTypeMessageDelete");
	
	//Action type code
	private String code;
	
	//Constructor, private as it is an enum
	private ActionType(String value) {
		code = value;
	}   
	
	//Static method to search an action type by code string
	public static ActionType fromCode(String value) {
		// Stays null when no code matches, which also covers a null argument, since every
		// constant's code is a non-null literal and equals(null) is false.
		ActionType result = null;
		// values() follows declaration order and the loop breaks on the first hit, so the earliest
		// constant with a shared code wins.
		for( ActionType fileType : ActionType.values()) {
			if(fileType.code.equals(value)) {
				result = fileType;
				break;
			}
		}    	
		return result;
	}
	
	public String getCode() {
		return code;
	}

}
