/*
 * Holds a brand view's current card, company and integral card, alongside lists of those objects
 * and lists of their integer ids, so the whole set can travel between components through Java
 * serialization. Each list setter replaces a null argument with a new empty ArrayList, so a list
 * field is non-null once its setter has run. Until then the getters return null. Lists are stored
 * by reference, so later changes to a list the caller passed in show through the getters.
 */
package com.veltanex.spuu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyBrand implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 8219359946255108634L;

	/**
	 * Single current selections, unlike the lists below; their setters accept null with no
	 * substitution.
	 */
	private Card card;
	private Company company;
	private MyIntegralCard integralCard;

	// 卡列表
	private List<Card> cardList;
	// 企业列表
	private List<Company> companyList;
	// 惠单列表
	private List<MyIntegralCard> integralCardList;
	// 卡ID列表
	private List<Integer> cardIdList;
	// 企业ID列表
	private List<Integer> companyIdList;
	// 优惠单ID列表
	private List<Integer> integralCardIdList;

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public MyIntegralCard getIntegralCard() {
		return integralCard;
	}

	public void setIntegralCard(MyIntegralCard integralCard) {
		this.integralCard = integralCard;
	}

	public List<Card> getCardList() {
		return cardList;
	}

	public List<Company> getCompanyList() {
		return companyList;
	}

	public List<MyIntegralCard> getIntegralCardList() {
		return integralCardList;
	}

	public List<Integer> getCardIdList() {
		return cardIdList;
	}

	/**
	 * Null becomes a new empty list, so code reading the id list after this setter can iterate
	 * without a null check; a non-null list is kept as the same instance.
	 */
	public void setCardIdList(List<Integer> cardIdList) {
		if (cardIdList == null) {
			this.cardIdList = new ArrayList<Integer>();
		} else {
			this.cardIdList = cardIdList;
		}

	}

	public List<Integer> getCompanyIdList() {
		return companyIdList;
	}

	public void setCompanyIdList(List<Integer> companyIdList) {
		if (companyIdList == null) {
			this.companyIdList = new ArrayList<Integer>();
		} else {
			this.companyIdList = companyIdList;
		}

	}

	public List<Integer> getIntegralCardIdList() {
		return integralCardIdList;
	}

	public void setIntegralCardIdList(List<Integer> integralCardIdList) {
		if (integralCardIdList == null) {
			this.integralCardIdList = new ArrayList<Integer>();
		} else {
			this.integralCardIdList = integralCardIdList;
		}

	}

	/**
	 * Same null-to-empty rule as the id list setters; reading any list before its setter has run
	 * still returns null.
	 */
	public void setCardList(List<Card> cardList) {
		if (cardList == null) {
			this.cardList = new ArrayList<Card>();
		} else {
			this.cardList = cardList;
		}
	}

	public void setCompanyList(List<Company> companyList) {
		if (companyList == null) {
			this.companyList = new ArrayList<Company>();
		} else {
			this.companyList = companyList;
		}

	}

	public void setIntegralCardList(List<MyIntegralCard> integralCardList) {
		if (integralCardList == null) {
			this.integralCardList = new ArrayList<MyIntegralCard>();
		} else {
			this.integralCardList = integralCardList;
		}

	}

	/**
	 * Lists print through their own toString, so a list never set shows as null while a list set
	 * to null shows as [].
	 */
	@Override
	public String toString() {
		return "MyBrand [card=" + card + ", company=" + company
				+ ", integralCard=" + integralCard + ", cardList=" + cardList
				+ ", companyList=" + companyList + ", integralCardList="
				+ integralCardList + ", cardIdList=" + cardIdList
				+ ", companyIdList=" + companyIdList + ", integralCardIdList="
				+ integralCardIdList + "]";
	}

}
