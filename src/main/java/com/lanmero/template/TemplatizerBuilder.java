package com.lanmero.template;

import com.lanmero.template.models.Template;

import java.io.Serializable;

/**
 * What a templatizer screen shows and how it was reached: the product, tag and placement of the
 * template list, the picked template, titles and analytics name, and the pro, paywall and edit
 * flags. The setters chain; build() hands back the builder itself, which travels in intents and
 * bundles under "param".
 */
public class TemplatizerBuilder implements Serializable {

    private Template template;
    private int tagId;
    private int productId;
    private int placement;
    private int templateType;
    private String title;
    private String gaName;
    private boolean pro;
    private boolean forceEdit;
    private boolean paywall;
    private boolean editable = true;
    private boolean pickFromGallery;
    private boolean showEditor;
    private boolean myTemplate;
    private boolean hasSelection;
    private int selectedIndex = -1;

    public TemplatizerBuilder build() {
        return this;
    }

    public TemplatizerBuilder copy() {
        TemplatizerBuilder copy = new TemplatizerBuilder();
        copy.template = template;
        copy.tagId = tagId;
        copy.productId = productId;
        copy.placement = placement;
        copy.templateType = templateType;
        copy.title = title;
        copy.gaName = gaName;
        copy.pro = pro;
        copy.forceEdit = forceEdit;
        copy.paywall = paywall;
        copy.editable = editable;
        copy.pickFromGallery = pickFromGallery;
        copy.showEditor = showEditor;
        copy.myTemplate = myTemplate;
        copy.hasSelection = hasSelection;
        copy.selectedIndex = selectedIndex;
        return copy;
    }

    public TemplatizerBuilder setTemplate(Template template) {
        this.template = template;
        return this;
    }

    /** A section's category is the product that its see-all grid lists. */
    public TemplatizerBuilder setCategoryId(int categoryId) {
        this.productId = categoryId;
        return this;
    }

    public TemplatizerBuilder setTagId(int tagId) {
        this.tagId = tagId;
        return this;
    }

    public TemplatizerBuilder setProductId(int productId) {
        this.productId = productId;
        return this;
    }

    public TemplatizerBuilder setPlacement(int placement) {
        this.placement = placement;
        return this;
    }

    public TemplatizerBuilder setTemplateType(int templateType) {
        this.templateType = templateType;
        return this;
    }

    public TemplatizerBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** A home section's name is the title of its see-all page. */
    public TemplatizerBuilder setDisplayName(String displayName) {
        this.title = displayName;
        return this;
    }

    public TemplatizerBuilder setGaName(String gaName) {
        this.gaName = gaName;
        return this;
    }

    public TemplatizerBuilder setPro(boolean pro) {
        this.pro = pro;
        return this;
    }

    public TemplatizerBuilder setForceEdit(boolean forceEdit) {
        this.forceEdit = forceEdit;
        return this;
    }

    /**
     * Whether the cutout quota is used up, so the templatizer is behind the paywall.
     */
    public TemplatizerBuilder setPaywall(boolean paywall) {
        this.paywall = paywall;
        return this;
    }

    /**
     * Same flag as setPaywall.
     */
    public TemplatizerBuilder setLocked(boolean locked) {
        this.paywall = locked;
        return this;
    }

    /**
     * Editable (the default): the list's templates take the user's photo cutout in the
     * templatizer. The home's plain and promo sections set false: their templates open in the
     * template editor.
     */
    public TemplatizerBuilder setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    public TemplatizerBuilder setPickFromGallery(boolean pickFromGallery) {
        this.pickFromGallery = pickFromGallery;
        return this;
    }

    public TemplatizerBuilder setShowEditor(boolean showEditor) {
        this.showEditor = showEditor;
        return this;
    }

    public TemplatizerBuilder setMyTemplate(boolean myTemplate) {
        this.myTemplate = myTemplate;
        return this;
    }

    public TemplatizerBuilder setHasSelection(boolean hasSelection) {
        this.hasSelection = hasSelection;
        return this;
    }

    public Template getTemplate() {
        return template;
    }

    public int getCategoryId() {
        return productId;
    }

    public int getTagId() {
        return tagId;
    }

    public int getProductId() {
        return productId;
    }

    public int getPlacement() {
        return placement;
    }

    /**
     * The placement id under which the tag's details are fetched.
     */
    public int getTagName() {
        return placement;
    }

    public int getTemplateType() {
        return templateType;
    }

    public String getTitle() {
        return title;
    }

    public String getGaName() {
        return gaName;
    }

    /**
     * The analytics action of a templatizer run: the list's analytics name.
     */
    public String getOriginalImage() {
        return gaName;
    }

    /**
     * The analytics value of a templatizer run: the tag id.
     */
    public int getCutoutImage() {
        return tagId;
    }

    public boolean isPro() {
        return pro;
    }

    public boolean isForceEdit() {
        return forceEdit;
    }

    public boolean isQuotaExhausted() {
        return paywall;
    }

    public boolean isCutoutQuotaExhausted() {
        return paywall;
    }

    public boolean isTemplatizer() {
        return editable;
    }

    /**
     * A list of one tag of a product; without a tag the product's whole list is shown.
     */
    public boolean hasTagListing() {
        return tagId > 0;
    }

    /**
     * Opened without a product, the screen lists the store's categories, each with its own
     * product, analytics name and placement.
     */
    public boolean isStoreMode() {
        return productId == 0;
    }

    /**
     * Opened from the photo editor's menu (setShowEditor), without a product or tag: the screen
     * lists the home page's template sections.
     */
    public boolean isHomePage() {
        return showEditor;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
