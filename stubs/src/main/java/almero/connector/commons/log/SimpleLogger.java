// Stand-in for the host SDK's structured logger: fluent entries written through slf4j.
package almero.connector.commons.log;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SimpleLogger {
    private final Logger logger;

    private SimpleLogger(Logger logger) {
        this.logger = logger;
    }

    public static SimpleLogger of(Class<?> type) {
        return new SimpleLogger(LoggerFactory.getLogger(type));
    }

    public Entry entry(String name) {
        return new Entry(name);
    }

    /** One log line: its name, the task context and key='value' pairs. */
    public final class Entry {
        private final StringBuilder text;
        private final List<String> fields = new ArrayList<>();

        private Entry(String name) {
            this.text = new StringBuilder(name);
        }

        public Entry context(TracingContext ctx) {
            fields.add(String.valueOf(ctx));
            return this;
        }

        public Entry with(String key, Object value) {
            fields.add(key + "='" + value + "'");
            return this;
        }

        private String message() {
            return fields.isEmpty() ? text.toString() : text + " " + String.join(" ", fields);
        }

        public void debug() {
            if (logger.isDebugEnabled()) logger.debug(message());
        }

        public void info() {
            logger.info(message());
        }

        public void error() {
            logger.error(message());
        }

        public void error(Throwable error) {
            logger.error(message(), error);
        }
    }
}
