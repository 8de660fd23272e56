/*
 * Sends a mail built from configured server, account and address values over SMTP. sendToMail runs
 * send on a new thread and blocks until that thread ends. send reads the settings, builds a
 * Session with or without authentication, and hands a UTF-8 text message to Transport, catching
 * and logging every failure.
 */
package com.zalbera.service.mail.manager;

import android.content.Context;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.webaischool.logic.publics.appconfig.model.AiSchoolConfigurator;
import com.zalbera.webaischool.services.config.propertieConfigInfo;

import java.util.Date;
import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * 邮件发送：按配置（mailServerHost等）通过SMTP发送邮件.
 */
public class MailSendManagerImpl {

    private static final String TAG = MailSendManagerImpl.class.getSimpleName();
    /** 连接与读写超时，毫秒；崩溃处理中调用，不能无限等待 */
    private static final String TIME_OUT = "10000";

    /**
     * 发送邮件到配置的toAddress，并等待发送结束。在崩溃处理中调用，所以不抛出任何异常，失败只记录日志.
     * 发送在单独的线程上进行：崩溃可能发生在主线程，而主线程上不允许访问网络.
     */
    public void sendToMail(Context context, final String title, final String content) {
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                send(title, content);
            }
        }, TAG);
        sender.start();
        try {
            // join makes the call synchronous; if the waiting thread is interrupted, it restores
            // its interrupt flag and returns while the sender keeps running.
            sender.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void send(String title, String content) {
        try {
            AiSchoolConfigurator configurator = SingletonFactory.getInstance(AiSchoolConfigurator.class);
            // Settings are read on every send; a null host or port makes Properties.put throw
            // NullPointerException, which the outer catch logs.
            String host = configurator.getValue(propertieConfigInfo.mailServerHost);
            String port = configurator.getValue(propertieConfigInfo.mailServerPort);
            final String userName = configurator.getValue(propertieConfigInfo.userName);
            final String password = configurator.getValue(propertieConfigInfo.password);
            String fromAddress = configurator.getValue(propertieConfigInfo.fromAddress);
            String toAddress = configurator.getValue(propertieConfigInfo.toAddress);

            Properties properties = new Properties();
            properties.put("mail.smtp.host", host);
            properties.put("mail.smtp.port", port);
            properties.put("mail.smtp.connectiontimeout", TIME_OUT);
            properties.put("mail.smtp.timeout", TIME_OUT);
            properties.put("mail.smtp.writetimeout", TIME_OUT);
            Session session;
            // With no user name, as StringUtil.isNull judges it, the session has no credentials;
            // otherwise mail.smtp.auth is turned on and the Authenticator supplies the configured
            // name and password.
            if (StringUtil.isNull(userName)) {
                session = Session.getInstance(properties);
            } else {
                properties.put("mail.smtp.auth", "true");
                session = Session.getInstance(properties, new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(userName, password);
                    }
                });
            }

            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(fromAddress));
            // InternetAddress.parse accepts a comma-separated list, so toAddress may name several
            // recipients; a malformed address throws AddressException, which is logged.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddress));
            message.setSubject(title, "UTF-8");
            message.setText(content, "UTF-8");
            message.setSentDate(new Date());
            Transport.send(message);
            // flag true writes the success line to the log file even when the configured level is
            // above Info.
            Logger.i(TAG, "send mail to " + toAddress + " success.", true);
        } catch (Throwable t) {
            Logger.e(TAG, "send mail failed: " + t.getLocalizedMessage(), t);
        }
    }
}
