// Stand-in for the host SDK's path processor: parse a path, process it, fall back to a default on failure.
package almero.connector.commons.zeepath;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.source.ZeePath;

public final class ZeePathProcessor<I, O> {
    private static final SimpleLogger log = SimpleLogger.of(ZeePathProcessor.class);

    private final String name;
    private final Function<ZeePath, I> parser;
    private final Function<I, O> processor;
    private final Supplier<O> defaultResult;

    private ZeePathProcessor(Builder<I, O> builder) {
        this.name = builder.name;
        this.parser = Objects.requireNonNull(builder.parser);
        this.processor = Objects.requireNonNull(builder.processor);
        this.defaultResult = Objects.requireNonNull(builder.defaultResult);
    }

    public static <I, O> Builder<I, O> builder(String name) {
        return new Builder<>(name);
    }

    /** The processed result, or the default when the path does not parse or processing fails. */
    public O process(TracingContext ctx, ZeePath path) {
        try {
            return processor.apply(parser.apply(path));
        } catch (RuntimeException e) {
            log.entry(name + "_failed").context(ctx).with("path", path).error(e);
            return defaultResult.get();
        }
    }

    public static final class Builder<I, O> {
        private final String name;
        private Function<ZeePath, I> parser;
        private Function<I, O> processor;
        private Supplier<O> defaultResult;

        private Builder(String name) {
            this.name = name;
        }

        public Builder<I, O> parser(Function<ZeePath, I> parser) {
            this.parser = parser;
            return this;
        }

        public Builder<I, O> processor(Function<I, O> processor) {
            this.processor = processor;
            return this;
        }

        public Builder<I, O> defaultResult(Supplier<O> defaultResult) {
            this.defaultResult = defaultResult;
            return this;
        }

        public ZeePathProcessor<I, O> build() {
            return new ZeePathProcessor<>(this);
        }
    }
}
