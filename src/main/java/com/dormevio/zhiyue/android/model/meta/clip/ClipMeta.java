/*
 * Describes one clip (column) and its display settings, with helpers that decode its numeric type
 * into ColumnType and its sub into SubType. Flags such as lbs and noneAll are read from the params
 * map, where the string "1" means on. equals compares every field except params, and it compares
 * tags without regard to order through a HashSet, which relies on Tag's equals and hashCode. The
 * static userDefinedType splits column types into a fixed built-in group and the rest.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClipMeta {
    /**
     * Fixed clip ids, held as decimal strings, that mark special columns.
     */
    public static final String PRIVATE_ID = "1010";
    public static final String USER_FEED_ID = "1001";
    public static final String CONTRIB = "1003";
    public static final String CHATTING = "1005";
    public static final String SEARCH = "1004";
    public static final String USER_CENTER = "1013";
    public static final String TAOGAO = "1009";

    public static enum SubType {
        NO_SUB, ORDER,
        SP, COUPON, PRODUCT, MAX
    }

    /**
     * Maps 0 through 4 to NO_SUB, ORDER, SP, COUPON and PRODUCT in declaration order. Any other
     * value, such as 7 or -1, yields MAX.
     */
    public static SubType toSubType(int value) {
        switch (value) {
            case 0:
                return SubType.NO_SUB;
            case 1:
                return SubType.ORDER;
            case 2:
                return SubType.SP;
            case 3:
                return SubType.COUPON;
            case 4:
                return SubType.PRODUCT;
        }
        return SubType.MAX;
    }

    /**
     * The same value is exposed through both getItemId/getId and setItemId/setId.
     */
    String itemId;
    String name;
    String image;
    int type;
    int showOrder;
    int editable;
    int template;
    String desc;
    String bg;
    int showType;
    String icon;
    int role;
    /**
     * Read and written through both getIsNew/setIsNew and getNew/setNew; equals uses getNew.
     */
    int isNew;
    String url;
    int hpos;
    String htext;
    int following;
    /**
     * Raw sub-type code. toSubType decodes it, and isShop, isCoupon and isProduct test it against
     * 1, 3 and 4.
     */
    int sub;
    int contrib;

    /**
     * Holds extra flags. When the map is absent, every flag reads false.
     */
    Map<String, String> params;
    List<Tag> tags;

    public ClipMeta() {
    }

    public ClipMeta(String id, String name, String image) {
        this.itemId = id;
        this.name = name;
        this.image = image;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setContrib(int contrib) {
        this.contrib = contrib;
    }

    public void setSub(int sub) {
        this.sub = sub;
    }

    public int getSub() {
        return sub;
    }

    public boolean isShop() {
        return sub == 1;
    }

    public boolean isCoupon() {
        return sub == 3;
    }

    public boolean isProduct() {
        return sub == 4;
    }

    /**
     * True only when params holds exactly the string "1" under "lbs"; a value such as "true" reads
     * false.
     */
    public boolean isLbs() {
        return params == null ? false : "1".equals(params.get("lbs"));
    }

    public boolean isNoneAll() {
        return params == null ? false : "1".equals(params.get("noneAll"));
    }

    /**
     * Returns the first tag's id only when noneAll is on and tags is non-empty, and null
     * otherwise.
     */
    public String getFirstTag() {
        if (isNoneAll() && tags != null && tags.size() > 0)
            return tags.get(0).getId();
        else
            return null;
    }


    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public int getContrib() {
        return contrib;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public int getHpos() {
        return hpos;
    }

    public void setHpos(int hpos) {
        this.hpos = hpos;
    }

    public String getHtext() {
        return htext;
    }

    public void setHtext(String htext) {
        this.htext = htext;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public int getNew() {
        return isNew;
    }

    public void setNew(int aNew) {
        isNew = aNew;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getIcon() {
        return icon;
    }


    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        this.template = template;
    }


    public String getItemId() {
        return itemId;
    }


    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public int getEditable() {
        return editable;
    }

    public void setEditable(int editable) {
        this.editable = editable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setId(String id) {
        this.itemId = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The type number is a ColumnType ordinal: 2 gives feed, 17 gives order, and 21 (the ordinal
     * of max) or more gives null.
     */
    public ColumnType getColumnType() {
        return type >= ColumnType.max.ordinal() ? null
                : ColumnType.values()[type];
    }

    /**
     * Equal when both lists are null, or when both have the same size and every tag here is in a
     * set built from the other list, so [a, b] equals [b, a].
     */
    private boolean tagsEqual(ClipMeta aClip) {
        List<Tag> aTags = aClip.getTags();
        if (tags == null) {
            return aTags == null;
        } else {
            if (aTags == null || aTags.size() != tags.size())
                return false;

            // A hash set gives constant-time lookups for each tag checked below.
            Set<Tag> aTagSet = new HashSet<Tag>(aTags.size());
            aTagSet.addAll(aTags);

            for (Tag tag : tags) {
                if (!aTagSet.contains(tag))
                    return false;
            }

            return true;
        }
    }

    public static enum ColumnType {
        /**
         * Declaration order matters, because getColumnType indexes values() by the stored type
         * number. Inserting or reordering constants changes how stored numbers decode.
         */
        normal, plugin, feed, // 动态
        user, // 个人主页
        contrib, // 投稿
        search, // 站内搜索
        chatting, // 聊天窗
        splitter,
        cover,
        coverHistory,
        post, // 贴吧
        privated, // 私密
        article,
        setting,
        usercenter,
        publish,
        qr,
        order,
        square, sp,
        shareApp,
        max
    }

    @Override
    public boolean equals(Object o) {
        // Fields are compared in sequence, and the ok && chain stops calling getters once one
        // field differs.
        ClipMeta aClip = (ClipMeta) o;
        boolean ok = true;
        ok = ok && StringUtils.equals(itemId, aClip.getId());
        ok = ok && StringUtils.equals(name, aClip.getName());
        ok = ok && StringUtils.equals(image, aClip.getImage());
        ok = ok && type == aClip.getType();
        ok = ok && showOrder == aClip.getShowOrder();
        ok = ok && editable == aClip.getEditable();
        ok = ok && template == aClip.getTemplate();
        ok = ok && StringUtils.equals(desc, aClip.getDesc());
        ok = ok && StringUtils.equals(bg, aClip.getBg());
        ok = ok && showType == aClip.getShowType();
        ok = ok && StringUtils.equals(icon, aClip.getIcon());
        ok = ok && role == aClip.getRole();
        ok = ok && isNew == aClip.getNew();
        // Tag lists compare by content regardless of their order.
        ok = ok && tagsEqual(aClip);
        ok = ok && StringUtils.equals(url, aClip.getUrl());
        ok = ok && hpos == aClip.getHpos();
        ok = ok && StringUtils.equals(htext, aClip.getHtext());
        ok = ok && following == aClip.getFollowing();
        ok = ok && contrib == aClip.getContrib();
        ok = ok && sub == aClip.getSub();
        return ok;
    }

    public static class Tag {

        private String id, name;

        public Tag() {
        }

        public Tag(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            Tag tag = (Tag) o;

            // A null id matches only a null id; name follows the same rule.
            if (!(id != null ? id.equals(tag.id) : tag.id == null))
                return false;
            if (!(name != null ? name.equals(tag.name) : tag.name == null))
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines id and name with the multiplier 31 so equal tags get equal hashes, which
            // the HashSet in tagsEqual needs.
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return result;
        }
    }

    /**
     * Returns false for the eight listed built-in types and true for every other type, including
     * normal, plugin, search and max.
     */
    public static boolean userDefinedType(ColumnType type) {
        switch (type) {
            case user:
            case contrib:
            case chatting:
            case feed:
            case post:
            case shareApp:
            case sp:
            case order:
                return false;
            default:
                return true;
        }
    }
}
