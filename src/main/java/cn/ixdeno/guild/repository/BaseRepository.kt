/*
 * Turns server response streams into app-level streams, running the request on the io scheduler
 * and delivering on the Android main thread before a flatMap unwraps each BaseProtocol. DataMapper
 * emits only non-null data, DataBeanMapper emits data and message together, and MessageMapper
 * emits only the message. All three turn a failed response with code "-999" into
 * InvalidLoginException, and any other failure into ServerException carrying the code and message.
 */
package cn.ixdeno.guild.repository

import android.text.TextUtils
import cn.ixdeno.guild.protocol.BaseProtocol
import cn.ixdeno.guild.exception.InvalidLoginException
import cn.ixdeno.guild.exception.ServerException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

abstract class BaseRepository {
    protected fun <T> transform(observable:Observable<BaseProtocol<T>>):Observable<T>{
        return observable.subscribeOn(Schedulers.io())
                         .observeOn(AndroidSchedulers.mainThread())
                         .flatMap(DataMapper())
    }

    /**
     * Unlike transform, a successful response with null data still emits, with DataBean.data left
     * null.
     */
    protected fun <T> transformData(observable:Observable<BaseProtocol<T>>):Observable<DataBean<T>>{
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(DataBeanMapper())
    }

    // Emits the protocol's message instead of its data
    protected fun original(observable:Observable<BaseProtocol<Any>>):Observable<String>{
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(MessageMapper)
    }

    @JvmName("transformExt") protected fun <T> Observable<BaseProtocol<T>>.transform(): Observable<T> = transform(this)
    @JvmName("transformMessageExt") protected fun Observable<BaseProtocol<Any>>.transformMessage(): Observable<String> = original(this)
    /**
     * Same as the transformMessage extension, for callers that pass the observable as an argument.
     */
    protected fun transformMessage(observable: Observable<BaseProtocol<Any>>): Observable<String> = original(observable)

    class DataBean<T>(var data:T?,
                     var message:String?) {
        override fun toString():String = "DataBean(data=$data, message=$message)"
    }

    private class DataMapper<T>:Function<BaseProtocol<T>,Observable<T>>{
        override fun apply(protocol:BaseProtocol<T>):Observable<T> = mapProtocol(protocol)

        private fun mapProtocol(protocol:BaseProtocol<T>):Observable<T>{
            // A response with success true but null data falls through to the error branches, so
            // it fails with ServerException unless its code is "-999".
            if (protocol.success && protocol.data!=null){
                return Observable.just(protocol.data!!)
            }
            // TextUtils.equals accepts null, so a null code gives ServerException rather than
            // crashing.
            if (TextUtils.equals(protocol.code,"-999")){
                return Observable.error(InvalidLoginException())
            }else{
                return Observable.error(ServerException(protocol.code,protocol.message))
            }
        }
    }

    private class DataBeanMapper<T>:Function<BaseProtocol<T>,Observable<DataBean<T>>>{
        override fun apply(protocol:BaseProtocol<T>):Observable<DataBean<T>> = mapProtocol(protocol)

        private fun mapProtocol(protocol:BaseProtocol<T>):Observable<DataBean<T>>{
            if (protocol.success){
                return Observable.just(DataBean<T>(protocol.data,protocol.message))
            }
            if (TextUtils.equals(protocol.code,"-999")){
                return Observable.error(InvalidLoginException())
            }else{
                return Observable.error(ServerException(protocol.code,protocol.message))
            }
        }
    }

    /**
     * A singleton object works here because the mapper has no type parameter and holds no state.
     */
    private object MessageMapper:Function<BaseProtocol<Any>,Observable<String>>{
        override fun apply(protocol:BaseProtocol<Any>):Observable<String> = mapProtocol(protocol)

        private fun mapProtocol(protocol:BaseProtocol<Any>):Observable<String>{
            if (protocol.success){
                return Observable.just(protocol.message)
            }
            if (TextUtils.equals(protocol.code,"-999")){
                return Observable.error(InvalidLoginException())
            }else{
                return Observable.error(ServerException(protocol.code,protocol.message))
            }
        }
    }
}
