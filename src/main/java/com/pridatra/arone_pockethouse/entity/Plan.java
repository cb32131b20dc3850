/*
 * Holds one plan as it appears in a feed: id, thumbnail, creation text, three counters, two flags
 * for the current user, the designer, and two lists of related TranspondPlan entries. Each field
 * has a plain getter and setter. No setter keeps related fields in step, so a screen that toggles
 * a flag must change the matching counter in a separate call.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A design plan card in the plan feeds (fastjson). The counters and praise/collect flags are
 * updated in place by the list screens.
 */
public class Plan implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String thumb;
	private String createDate;//yyyy-MM-dd HH:mm:ss
	/**
	 * The counters accept any int, including negative values. Nothing here clamps them after a
	 * decrement.
	 */
	private int praiseCount;
	private int collectionCount;
	private int commentCount;
	private boolean praise;//我是否赞过
	private boolean collect;//我是否收藏
	private ZanUser user;//设计者
	/**
	 * Both lists are null until they are set, so callers must check for null before reading their
	 * size.
	 */
	private List<TranspondPlan> ancestors;//转发链
	private List<TranspondPlan> children;//被转发的方案
	/**
	 * This is stored apart from children. setChildren does not change it, so it matches
	 * children.size() only when a caller sets both.
	 */
	private int childrenSize;
	/**
	 * This is a stored flag, not computed from ancestors, so it can disagree with the list's
	 * length.
	 */
	private boolean threeAncestors;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public int getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
	public int getCollectionCount() {
		return collectionCount;
	}
	public void setCollectionCount(int collectionCount) {
		this.collectionCount = collectionCount;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public boolean isPraise() {
		return praise;
	}
	public void setPraise(boolean praise) {
		this.praise = praise;
	}
	public boolean isCollect() {
		return collect;
	}
	public void setCollect(boolean collect) {
		this.collect = collect;
	}
	public ZanUser getUser() {
		return user;
	}
	public void setUser(ZanUser user) {
		this.user = user;
	}
	public List<TranspondPlan> getAncestors() {
		return ancestors;
	}
	public void setAncestors(List<TranspondPlan> ancestors) {
		this.ancestors = ancestors;
	}
	public List<TranspondPlan> getChildren() {
		return children;
	}
	public void setChildren(List<TranspondPlan> children) {
		this.children = children;
	}
	public int getChildrenSize() {
		return childrenSize;
	}
	public void setChildrenSize(int childrenSize) {
		this.childrenSize = childrenSize;
	}
	public boolean isThreeAncestors() {
		return threeAncestors;
	}
	public void setThreeAncestors(boolean threeAncestors) {
		this.threeAncestors = threeAncestors;
	}
}
