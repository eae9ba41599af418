/*
 * Models one feed post as Gson deserialises it, with the server's JSON names on its fields, plus a
 * few flags that only the client sets. getIndexColor picks a colour slot for the post and caches
 * it, drawing from a static list shared by every post so that two consecutive random picks never
 * match. mustHide, isCanDelete, isHasDeletePermission and isCanFlag combine the current user from
 * AppConfigProvider with the post's author, receiver, feed type and post type. isSingleTagged
 * parses user tags written into the content as "@+" followed by a JSON object. getIndexColor fills
 * the shared colour list from the post_colours array resource the first time it finds the list
 * empty.
 */
package com.quabeto.talklife.model;

import android.content.Context;

import com.quabeto.talklife.R;

import app.shared.core.manager.AppConfigProvider;
import app.shared.core.api.ApiResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class QuestionDTO extends ApiResponse implements Serializable {
    /**
     * FlairType ordinals run from 0 to 5. flairType defaults to -1, which matches none of them, so
     * a post without a "FlairType" key keeps -1.
     */
    public enum FlairType {
        NeedHelp, SeriousOnly, Rant, Triggering, Question, Discussion
    }

    @SerializedName("FlairType")
    public int flairType = -1;

    public void setFlairType(int flairType) {
        this.flairType = flairType;
    }

    public int getFlairType() {
        return flairType;
    }

    /**
     * -1 means no colour has been chosen yet. getIndexColor stores its first result here, so each
     * post keeps one colour until setIndexColor changes it.
     */
    public int indexColor = -1;

    /**
     * Shared by every post. Swaps in getIndexColor keep reordering it, and prevColorPosition is a
     * position in this list, not a colour index.
     */
    public static final List<Integer> indexColors = new ArrayList<>();
    /**
     * Starts at 0, so the first swap in getIndexColor swaps position 0 with itself and changes
     * nothing.
     */
    public static int prevColorPosition = 0;


    /**
     * Fills the shared list with the colour indices 2 to totalColor - 1. It leaves out 0 and 1
     * because getIndexColor gives those to anonymous posts and to staff-type authors. For 6
     * colours the list becomes [2, 3, 4, 5]. A total of 2 or less leaves the list empty.
     */
    public static void setTotalColor(int totalColor) {
        indexColors.clear();
        for (int i = 0; i < totalColor - 2; i++) {
            indexColors.add(i + 2);
        }
    }

    public enum PostType {

        QUESTION,
        BLOG,
        OFADMIN,
        BIRTHDAY,
        SUPERUSER,
        GIFT_CARD,
        PATREONPOST
    }

    /**
     * Each constant carries an explicit int that the server sends under "ThankYouPostType". Here
     * the ints happen to equal the ordinals 0 to 10, but lookups go through map rather than the
     * ordinal.
     */
    public enum ThankYouPostType {
        GiftSpecificUser(0),
        Gift1Sub(1),
        Gift2Subs(2),
        Gift5Subs(3),
        Gift10Subs(4),
        Subscriber6Dollar(5),
        Patreon1Dollar(6),
        Patreon5Dollar(7),
        Patreon10Dollar(8),
        Patreon60Dollar(9),
        Patreon250Dollar(10);

        public final int value;
        public static final Map<Integer, ThankYouPostType> map = new HashMap<>();

        private ThankYouPostType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Adds an int lookup alongside the enum's built-in valueOf(String). It returns null for
         * any number not in the table, such as 11 or -1.
         */
        public static ThankYouPostType valueOf(int value) {
            return map.get(value);
        }

        static {
            // Runs once, after all constants exist, and maps each value to its constant.
            for (ThankYouPostType type : ThankYouPostType.values()) {
                map.put(type.value, type);
            }
        }
    }

    @SerializedName("AnswerCount")
    public int AnswerCount;
    @SerializedName("Category")
    public Category Category;
    @SerializedName("Content")
    public String Content;
    @SerializedName("CreatedBy")
    public CreatedBy CreatedBy;
    @SerializedName("Receiver")
    public CreatedBy receiver;
    @SerializedName("CreatedOn")
    public String CreatedOn;
    @SerializedName("CreatedOn2")
    public String CreatedOn2;
    @SerializedName("Id")
    public String Id;
    @SerializedName("IsAnonymous")
    public boolean IsAnonymous;
    @SerializedName("IsPinned")
    public boolean isPinned;
    @SerializedName("IsEdited")
    public boolean isEdited;
    @SerializedName("IsHeart")
    public boolean isHeart;
    @SerializedName("IsHidden")
    public boolean isHidden;
    @SerializedName("IsLockComment")
    public boolean isLockComment;
    @SerializedName("IsMuted")
    public boolean isMuted;
    @SerializedName("IsNoneStatus")
    public boolean isNoneStatus;
    @SerializedName("IsStar")
    public boolean isStar;
    @SerializedName("IsBouncerMode")
    public boolean isBouncerMode;
    @SerializedName("IsShadowBanning")
    public boolean isShadowBanning;
    @SerializedName("IsTalkLifeRandom")
    public boolean isTalkLifeRandom;
    @SerializedName("IsCardViewed")
    public boolean isCardViewed;
    @SerializedName("IsPrivate")
    public boolean isPrivate;
    @SerializedName("IsSuperHeartHighlight")
    public boolean isSuperHeartHighlight;
    @SerializedName("FeedTypeId")
    public int feedTypeId;
    @SerializedName("TimePost")
    public String TimePost;
    @SerializedName("IsShared")
    public boolean isShared;
    @SerializedName("IsBlockedByOwner")
    public boolean isBlockedByOwner;
    @SerializedName("IsDeleted")
    public boolean isDeleted;
    /**
     * The JSON key "TotalHeart" maps to heartCount, so the key and the field names differ.
     */
    @SerializedName("TotalHeart")
    public int heartCount;
    @SerializedName("DeletedById")
    public String deletedById;
    @SerializedName("DeleteReason")
    public String deleteReason;
    @SerializedName("DisplayedUrl")
    public String displayedUrl;
    @SerializedName("PhotoFeedUrl")
    public String photoFeedUrl;
    @SerializedName("GiftCardUrl")
    public String giftCardUrl;
    @SerializedName("HighlightUrl")
    public String highLightUrl;
    @SerializedName("ChannelName")
    public String channelName;
    @SerializedName("LatestAction")
    public String latestAction;
    @SerializedName("PostedUrl")
    public String postedUrl;
    /**
     * Boxed, so an absent key leaves null instead of 0, which valueOf would read as
     * GiftSpecificUser.
     */
    @SerializedName("ThankYouPostType")
    public Integer thankYouPostTypeValue;
    @SerializedName("NewMood")
    public String newMood;
    @SerializedName("IsTriggerType")
    public Boolean isTrigger = false;
    /**
     * Holds a position in PostType's declaration order, which getPostType reads.
     */
    @SerializedName("PostType")
    public int mPostTypeValue;
    @SerializedName("LastGift")
    public LastGiftDTO lastGift;
    @SerializedName("ThankYouPostForUser")
    public Users thankYouPostForUser;
    @SerializedName("TotalGift")
    public int totalGift;

    public boolean isContainMutedKeyword;
    public boolean isLightBackground;
    public boolean isShowPinPost;

    public int getAnswerCount() {
        return AnswerCount;
    }

    public Category getCategory() {
        return Category;
    }

    public String getContent() {
        return Content;
    }

    public CreatedBy getCreatedBy() {
        return CreatedBy;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public String getCreatedOn2() {
        return CreatedOn2;
    }

    public String getId() {
        return Id;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public boolean isHeart() {
        return isHeart;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean isIsAnonymous() {
        return IsAnonymous;
    }

    public boolean isLockComment() {
        return isLockComment;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public boolean isNoneStatus() {
        return isNoneStatus;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isStar() {
        return isStar;
    }

    public boolean isBouncerMode() {
        return isBouncerMode;
    }

    public void setAnswerCount(int AnswerCount) {
        this.AnswerCount = AnswerCount;
    }

    public void setBouncerMode(boolean bouncerMode) {
        isBouncerMode = bouncerMode;
    }

    public void setCategory(Category Category) {
        this.Category = Category;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public void setCreatedBy(CreatedBy CreatedBy) {
        this.CreatedBy = CreatedBy;
    }

    public void setCreatedOn(String CreatedOn) {
        this.CreatedOn = CreatedOn;
    }

    public void setCreatedOn2(String CreatedOn2) {
        this.CreatedOn2 = CreatedOn2;
    }

    public void setEdited(boolean isEdited) {
        this.isEdited = isEdited;
    }

    public void setHeart(boolean heart) {
        isHeart = heart;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setIsAnonymous(boolean IsAnonymous) {
        this.IsAnonymous = IsAnonymous;
    }

    public void setLockComment(boolean lockComment) {
        isLockComment = lockComment;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public void setNoneStatus(boolean noneStatus) {
        isNoneStatus = noneStatus;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public void setStar(boolean star) {
        isStar = star;
    }

    public boolean isTalkLifeRandom() {
        return isTalkLifeRandom;
    }

    public void setTalkLifeRandom(boolean talkLifeRandom) {
        isTalkLifeRandom = talkLifeRandom;
    }

    public boolean isCardViewed() {
        return isCardViewed;
    }

    public boolean isSuperHeartHighlight() {
        return isSuperHeartHighlight;
    }

    public void setSuperHeartHighlight(boolean superHeartHighlight) {
        isSuperHeartHighlight = superHeartHighlight;
    }

    public void setCardViewed(boolean cardViewed) {
        isCardViewed = cardViewed;
    }

    public int getFeedTypeId() {
        return feedTypeId;
    }

    public String getTimePost() {
        return TimePost;
    }

    public void setFeedTypeId(int feedTypeId) {
        this.feedTypeId = feedTypeId;
    }

    public void setTimePost(String timePost) {
        TimePost = timePost;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public boolean isBlockedByOwner() {
        return isBlockedByOwner;
    }

    public void setBlockedByOwner(boolean blockedByOwner) {
        isBlockedByOwner = blockedByOwner;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public int getHeartCount() {
        return heartCount;
    }

    public void setHeartCount(int heartCount) {
        this.heartCount = heartCount;
    }

    public String getDeletedById() {
        return deletedById;
    }

    public void setDeletedById(String deletedById) {
        this.deletedById = deletedById;
    }

    public String getDeleteReason() {
        return deleteReason;
    }

    public void setDeleteReason(String deleteReason) {
        this.deleteReason = deleteReason;
    }

    public String getDisplayedUrl() {
        return displayedUrl;
    }

    public void setDisplayedUrl(String displayedUrl) {
        this.displayedUrl = displayedUrl;
    }

    public boolean isShadowBanning() {
        return isShadowBanning;
    }

    public void setShadowBanning(boolean shadowBanning) {
        isShadowBanning = shadowBanning;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public CreatedBy getReceiver() {
        return receiver;
    }

    public void setReceiver(CreatedBy receiver) {
        this.receiver = receiver;
    }

    public boolean isShowPinPost() {
        return isShowPinPost;
    }

    public void setShowPinPost(boolean showPinPost) {
        isShowPinPost = showPinPost;
    }

    public String getLatestAction() {
        return latestAction;
    }

    public void setLatestAction(String latestAction) {
        this.latestAction = latestAction;
    }

    public String getPostedUrl() {
        return postedUrl;
    }

    public void setPostedUrl(String postedUrl) {
        this.postedUrl = postedUrl;
    }

    public Integer getThankYouPostTypeValue() {
        return thankYouPostTypeValue;
    }

    public void setThankYouPostTypeValue(Integer thankYouPostTypeValue) {
        this.thankYouPostTypeValue = thankYouPostTypeValue;
    }

    public String getNewMood() {
        return newMood;
    }

    public void setNewMood(String newMood) {
        this.newMood = newMood;
    }

    public Boolean getIsTrigger() {
        return isTrigger;
    }

    public void setIsTrigger(Boolean trigger) {
        isTrigger = trigger;
    }

    public String getPhotoFeedUrl() {
        return photoFeedUrl;
    }

    public void setPhotoFeedUrl(String photoFeedUrl) {
        this.photoFeedUrl = photoFeedUrl;
    }

    /**
     * Uses mPostTypeValue as a position in PostType: 0 is QUESTION, 5 is GIFT_CARD and 6 is
     * PATREONPOST. Any value outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    public PostType getPostType() {
        return PostType.values()[this.mPostTypeValue];
    }

    public int getPostTypeValue() {
        return mPostTypeValue;
    }

    public void setPostTypeValue(int mPostTypeValue) {
        this.mPostTypeValue = mPostTypeValue;
    }

    public String getGiftCardUrl() {
        return giftCardUrl;
    }

    public void setGiftCardUrl(String giftCardUrl) {
        this.giftCardUrl = giftCardUrl;
    }

    public String getHighLightUrl() {
        return highLightUrl;
    }

    public void setHighLightUrl(String highLightUrl) {
        this.highLightUrl = highLightUrl;
    }

    public void setIndexColor(int indexColor) {
        this.indexColor = indexColor;
    }

    /**
     * Picks colours in this order: an anonymous post gets 0. Next, an author with user type 1, 2
     * or 3 gets 1, provided isNoneStatus is false. Every other post gets a random entry from the
     * shared list. The result is cached in indexColor, so later calls return it without drawing
     * again.
     */
    public int getIndexColor(Context context) {
        if (indexColors.size() == 0) {
            setTotalColor(context.getResources().getStringArray(R.array.post_colours).length);
        }
        if (indexColor > -1) {
            return indexColor;
        } else {
            indexColor = 0;
            if (IsAnonymous) {
                indexColor = 0;
                return indexColor;
            } else {
                // The anonymous check comes first, so an anonymous post by a type 1 to 3 author
                // still gets colour 0.
                if (!isNoneStatus() && getCreatedBy() != null && (getCreatedBy().getUserType() == 2 || getCreatedBy().getUserType() == 1 || getCreatedBy().getUserType() == 3)) {
                    indexColor = 1;
                    return indexColor;
                } else {
                    // move the previously used colour to the front so it is not picked again
                    Collections.swap(indexColors, 0, prevColorPosition);
                    Random rand = new Random();
                    // nextInt(size - 1) + 1 picks a position from 1 to size - 1, never 0, which is
                    // where the previous colour now sits. With [2, 3, 4, 5], a first pick at
                    // position 2 gives colour 4. The next call swaps positions 0 and 2 to get [4,
                    // 3, 2, 5], so it can only return 3, 2 or 5. The list needs at least two
                    // entries, which means at least four post_colours, because nextInt rejects a
                    // bound of 0.
                    final int index = rand.nextInt(indexColors.size() - 1) + 1;
                    indexColor = indexColors.get(index);
                    // Stores the position rather than the colour, so the next swap brings this
                    // colour to the front. Because the list is static, the no-repeat rule holds
                    // between consecutive random picks across all posts.
                    prevColorPosition = index;
                    return indexColor;
                }
            }
        }
    }

    public boolean isLightBackground() {
        return isLightBackground;
    }

    public void setLightBackground(boolean lightBackground) {
        isLightBackground = lightBackground;
    }

    public boolean isContainMutedKeyword() {
        return isContainMutedKeyword;
    }

    public void setContainMutedKeyword(boolean containMutedKeyword) {
        isContainMutedKeyword = containMutedKeyword;
    }

    /**
     * Hides only shadow-banned posts, and never hides a post from its own author. CreatedBy must
     * be non-null because isMe is called on it unconditionally.
     */
    public boolean mustHide(Context context) {
        if (getCreatedBy().isMe(context)) return false;
        return isShadowBanning;
    }

    public boolean isPhotoFeed() {
        return feedTypeId == FeedType.PHOTO.getValue();
    }

    /**
     * A post flagged isTalkLifeRandom is random whatever its feed type. Otherwise any non-text
     * feed, such as a photo feed, counts as random.
     */
    public boolean isRandomPost() {
        if (isTalkLifeRandom) return true;
        // 0 is the text feed type
        return feedTypeId != FeedType.TEXT.getValue();
    }

    /**
     * Allows deletion for admins or moderators, for the author, and for the post's receiver when
     * there is one. With no signed-in user it returns false.
     */
    public boolean isCanDelete(Context context) {
        Users currentUser = AppConfigProvider.getInstance(context).getCurrentUser();
        if (currentUser == null) return false;
        if (currentUser.isAdminOrModerator()) return true;
        if (getCreatedBy().isMe(context)) return true;
        return getReceiver() != null && getReceiver().isMe(context);
    }

    /**
     * Uses the same first three checks as isCanDelete. The last rule differs: instead of the
     * receiver, it lets a user who is the only person tagged in the content delete.
     */
    public boolean isHasDeletePermission(Context context) {
        Users currentUser = AppConfigProvider.getInstance(context).getCurrentUser();
        if (currentUser == null) return false;
        if (currentUser.isAdminOrModerator()) return true;
        if (getCreatedBy().isMe(context)) return true;
        return isSingleTagged(context);
    }

    /**
     * Returns true only when the content holds exactly one parsed tag whose Id equals the current
     * user's id. Each tag is "@+" followed by a JSON object whose last value is a string, so the
     * tag ends with "\"}". content must be non-null. currentUser is read without a null check once
     * a tag has been parsed.
     */
    public boolean isSingleTagged(Context context) {
        String content = getContent();
        // check content and get single tagged.
        Users currentUser = AppConfigProvider.getInstance(context).getCurrentUser();
        String prefixTagSymbol = "@+";
        String postfixTagSymbol = "\"}";
        if (content.contains(prefixTagSymbol)) {
            ArrayList<UserTagDTO> listUserTags = new ArrayList<>();
            int iStart = content.indexOf(prefixTagSymbol);
            while (iStart != -1) {
                // After the increment below, iEnd points just past the closing brace.
                // indexOf gives -1 when no closing mark follows, so iEnd is then 0.
                int iEnd = content.indexOf(postfixTagSymbol, iStart) + 1;
                if (iEnd == 0) {
                    break;
                }
                iEnd++;
                try {
                    // Skips the two prefix characters. For "@+{\"Id\":\"7\",\"Name\":\"Ann\"}" the
                    // substring is the object from "{" through "}", which gives Id "7" and Name
                    // "Ann".
                    String userJSON = content.substring(iStart + 2, iEnd);
                    JSONObject jsonUser = new JSONObject(userJSON);
                    UserTagDTO user = new UserTagDTO();
                    user.id = jsonUser.getString("Id");
                    user.name = jsonUser.getString("Name");
                    // Replaces every occurrence of this exact tag text with the name, so a tag
                    // repeated word for word counts once. The content shrinks, so the next search
                    // starts just after the inserted name rather than at the old iEnd.
                    content = content.replace(content.substring(iStart, iEnd), user.name);
                    listUserTags.add(user);
                    iStart = content.indexOf(prefixTagSymbol, iStart + user.name.length());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed tag stops parsing, but the tags already collected still decide
                    // the result.
                    break;
                }
            }

            // Two or more tags mean the post is not single-tagged, even when the current user is
            // one of them.
            if (listUserTags.size() > 1) return false;
            for (int j = 0; j < listUserTags.size(); j++) {
                if (listUserTags.get(j).id.equals(currentUser.getId())) return true;
            }
        }
        return false;
    }

    /**
     * Only photo-feed posts and gift-card posts can be flagged, and admins, moderators and the
     * author cannot flag them. Short-circuiting means getPostType runs only for posts that are not
     * photo feeds.
     */
    public boolean isCanFlag(Context context) {
        Users currentUser = AppConfigProvider.getInstance(context).getCurrentUser();
        if (currentUser == null) return false;
        if (isPhotoFeed() || getPostType() == PostType.GIFT_CARD) {
            if (currentUser.isAdminOrModerator()) return false;
            return !getCreatedBy().isMe(context);
        }
        return false;
    }

    public LastGiftDTO getLastGift() {
        return lastGift;
    }

    public void setLastGift(LastGiftDTO lastGift) {
        this.lastGift = lastGift;
    }

    public Users getThankYouPostForUser() {
        return thankYouPostForUser;
    }

    public void setThankYouPostForUser(Users thankYouPostForUser) {
        this.thankYouPostForUser = thankYouPostForUser;
    }

    public int getTotalGift() {
        return totalGift;
    }

    public void setTotalGift(int totalGift) {
        this.totalGift = totalGift;
    }
}
