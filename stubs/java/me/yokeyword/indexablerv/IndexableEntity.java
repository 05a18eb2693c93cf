/*
 * Small replacement for IndexableRecyclerView's IndexableEntity: an item listed by IndexableLayout under the
 * initial letter of its index field.
 */
package me.yokeyword.indexablerv;

public interface IndexableEntity {

    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    /** IndexableLayout passes the item's index letter. */
    void setFieldPinyinIndexBy(String pinyin);
}
