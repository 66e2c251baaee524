// Stand-in for the game's text component: literal or translated text, a style and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public final class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args).setStyle(style);
        siblings.forEach(copy::append);
        return copy;
    }

    // The text of this part alone: a translation is filled with its arguments.
    private String own() {
        if (key == null) {
            return text;
        }
        String pattern = Language.getInstance().getOrDefault(key);
        Object[] shown = new Object[args.length];
        for (int index = 0; index < args.length; index++) {
            // Component arguments are flattened to plain text, so their styles are lost, whereas
            // the game's translations keep each argument's own style.
            shown[index] = args[index] instanceof Component component ? component.getString() : args[index];
        }
        try {
            // Java format rules apply here, so %d works, while the game's translations accept only
            // %s, %n$s and %%.
            return String.format(pattern, shown);
        } catch (IllegalFormatException exception) {
            return pattern;
        }
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(own());
        siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    @Override
    public FormattedCharSequence visualOrder() {
        return sink -> {
            String own = own();
            for (int index = 0; index < own.length(); index = own.offsetByCodePoints(index, 1)) {
                if (!sink.accept(index, style, own.codePointAt(index))) {
                    return false;
                }
            }
            // Siblings draw in their own style alone, where in the game they inherit this part's
            // style.
            for (Component sibling : siblings) {
                if (!sibling.visualOrder().accept(sink)) {
                    return false;
                }
            }
            return true;
        };
    }

    @Override
    public String toString() {
        return getString();
    }
}
