/*
 * Routes fetched bytes by the requested data type after recording their size. RAW returns the
 * bytes as-is. BITMAP requires decodable bytes. Any other type decodes when possible and otherwise
 * returns the raw bytes.
 */
package app.pipeline;

import app.image.ImageUtils;

import app.loader.DataType;
import app.loader.RequestOptions;

import app.engine.RequestContext;

public class DataDecodeStep implements RequestStep { 
    private byte[] data;
    private RequestOptions options;

    public DataDecodeStep(byte[] data, RequestOptions options){
        this.data = data;
        this.options = options;
    }

    @Override
    public void execute(RequestContext context) {
        DataType type = context.getDataType();
        // data must be non-null; its length is recorded before any branching.
        context.setDataSize(data.length);
        BaseStep step = null;
        if( type ==  DataType.RAW) {
            step = new SuccessStep<byte[]>(data,options,ImageUtils.isGif(data));
        } else if( type ==  DataType.BITMAP) {
           if( ImageUtils.isDecodable(data)) {
               step = new DecodeStep(data,options);
           } else {
               // Null options means the bytes came from the raw or disk cache. An undecodable
               // cached entry is therefore fetched again from the network, while network bytes
               // fail with code 1001.
               if( options == null) {
                   step = new NetRequestStep();
               } else {
                   step = new FailedStep(1001,"not image format",null);
               }
           }
        } else  {
            // Non-RAW, non-BITMAP types such as AUTO never fail here; undecodable data becomes a
            // byte-array result.
            if(ImageUtils.isDecodable(data)){
                step = new DecodeStep(data,options);
            } else {
                step = new SuccessStep<byte[]>(data,options,ImageUtils.isGif(data));
            }
        }        
        context.next(step);

    }

    @Override
    public String getName() {
        return "image_type";
    }
}
