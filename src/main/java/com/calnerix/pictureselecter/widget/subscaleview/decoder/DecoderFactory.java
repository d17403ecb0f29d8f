package com.calnerix.pictureselecter.widget.subscaleview.decoder;

/**
 * A factory for instantiating decoders of a specific type.
 *
 * @see ImageDecoder
 * @see ImageRegionDecoder
 */

public interface DecoderFactory<T> {

    /**
     * Produce a new instance of your decoder.
     * @return T decoder.
     */
    T make() throws IllegalAccessException, InstantiationException;

}
