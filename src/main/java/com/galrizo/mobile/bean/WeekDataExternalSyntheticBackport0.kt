package com.galrizo.mobile.bean
