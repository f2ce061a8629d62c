/*
 * Recognises WebP files in sniff by checking for the RIFF container tag and the WEBP form tag.
 * init, seek and read pass straight through to a single WebpReader set up with the "image/webp"
 * type and the values -1 and -1. A four-byte scratch array is reused for each header comparison.
 * release has nothing to free.
 */
package webp;

import extractor.ConfigRule;
import extractor.DefaultExtractorInput;
import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.PositionHolder;
import extractor.WebpReader;

import java.io.IOException;

import util.ParsableByteArray;

public final class WebpExtractor implements ConfigRule {
    public final ParsableByteArray scratch = new ParsableByteArray(4);
    public final WebpReader webpReader = new WebpReader("image/webp", -1, -1);

    @Override
    public final void release() {
    }

    @Override
    public final boolean sniff(ExtractorInput extractorInput) throws IOException {
        ParsableByteArray parsableByteArray = this.scratch;
        parsableByteArray.D(4);
        DefaultExtractorInput input = (DefaultExtractorInput) extractorInput;
        input.d(parsableByteArray.a, 0, 4, false);
        // "RIFF"
        if (parsableByteArray.w() != 1380533830) {
            return false;
        }
        // In the RIFF layout, four bytes of chunk size follow the tag. They are passed over here,
        // before the form tag is compared.
        input.m(4, false);
        parsableByteArray.D(4);
        input.d(parsableByteArray.a, 0, 4, false);
        // "WEBP"
        return parsableByteArray.w() == 1464156752;
    }

    @Override
    public final void init(ExtractorOutput extractorOutput) {
        this.webpReader.init(extractorOutput);
    }

    @Override
    public final void seek(long position, long timeUs) {
        this.webpReader.seek(position, timeUs);
    }

    @Override
    public final int read(ExtractorInput extractorInput, PositionHolder positionHolder) throws IOException {
        return this.webpReader.read(extractorInput, positionHolder);
    }
}
