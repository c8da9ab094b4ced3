package image.effects;

public class BrushMaskFilter extends BaseMaskFilter {
}
