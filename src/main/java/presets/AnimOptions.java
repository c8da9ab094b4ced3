package presets;

import com.lanmero.template.options.AnimOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The animation options a template can use: one list for single (per-item) animations and one for
 * combined (whole-template) animations. The editor asks them which animation types are pro.
 * No preset data ships with this version, so both lists start empty.
 */
public class AnimOptions {

    private static final AnimOptions SINGLES = new AnimOptions();
    private static final AnimOptions COMBINED = new AnimOptions();

    private final List<AnimOption> options = new ArrayList<>();

    public static AnimOptions singles() {
        return SINGLES;
    }

    public static AnimOptions combined() {
        return COMBINED;
    }

    public List<AnimOption> getOptions() {
        return options;
    }
}
