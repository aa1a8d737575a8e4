package cn.ixdeno.guild.session.fragment;

import com.netease.nim.uikit.business.session.fragment.MessageFragment;

/**
 * The message list of a service account's chat.
 */
public class ServiceMsgFragment extends MessageFragment {
}
