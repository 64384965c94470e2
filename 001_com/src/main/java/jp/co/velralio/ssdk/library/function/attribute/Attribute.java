package jp.co.velralio.ssdk.library.function.attribute;

/**
 * A value that is grouped under a category class.
 */
public interface Attribute {
    
    /**
     * 属性名称を取得する
     * @return 属性名称
     */
    String getName();
    
    /**
     * カテゴリーを取得する
     * @return カテゴリこのAttributeが属するカテゴリー
     */
    Class<?> getCategory();
    
}
