package app.image.codec;

import app.engine.Resource;

import java.util.Arrays;
import java.util.Collection;

/**
 * Applies the transformations in the order given, each one receiving the previous one's output.
 */
public class MultiTransformation<T> implements Transformation<T> {
    private final Collection<? extends Transformation<T>> transformations;
    private String cachedId;

    @SafeVarargs
    public MultiTransformation(Transformation<T>... transformations) {
        if (transformations.length < 1) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }

        // A fixed-size list view over the varargs array; its order drives both getId and
        // transform.
        this.transformations = Arrays.asList(transformations);
    }

    /**
     * The ID is the concatenation of the contained transformation ids in the order they were passed in.
     */
    @Override
    public String getId() {
        // Built once on first use. Unsynchronized, so two threads may both build it, with the same
        // result.
        if (null == cachedId) {
            StringBuilder builder = new StringBuilder();
            for (Transformation<T> transformation : transformations) {
                builder.append(transformation.getId());
            }
            cachedId = builder.toString();
        }
        return cachedId;
    }

    @Override
    public Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
        Resource<T> previous = resource;

        Resource<T> transformed;
        for (Transformation<T> transformation : transformations) {
            // Each step sees the prior step's output, never the original resource.
            transformed = transformation.transform(previous, outWidth, outHeight);
            // Intermediate results that are neither the input nor the new result are no longer needed
            if (null != previous && !previous.equals(resource) && !previous.equals(transformed)) {
                previous.recycle();
            }
            previous = transformed;
        }
        // This is the input itself when every step hands back the resource it was given.
        return previous;
    }
}
