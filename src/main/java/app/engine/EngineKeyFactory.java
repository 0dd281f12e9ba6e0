/*
 * Builds EngineKey instances: create hands each argument straight to the EngineKey constructor in
 * the same order and adds no logic, so its parameter list has to stay in step with that
 * constructor.
 */
package app.engine;

import app.image.codec.DigestUpdater;
import app.image.codec.Encoder;
import codec.ResourceClass;
import app.image.codec.ResourceDecoder;
import app.image.codec.Transformation;
import transcode.TranscodeClass;

class EngineKeyFactory {

  public EngineKey create(String model, DigestUpdater signature, int width, int height,
                          ResourceDecoder transformation,
                          ResourceDecoder decoder, Transformation options,
                          ResourceClass resourceClass, TranscodeClass transcodeClass,
                          Encoder extraKey) {
    return new EngineKey(
        model,
        signature, width, height,
        transformation,
        decoder, options,
        resourceClass,
        transcodeClass,
        extraKey);
  }
}
